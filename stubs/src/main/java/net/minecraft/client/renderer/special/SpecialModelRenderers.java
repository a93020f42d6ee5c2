// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** The special renderer types item models may name, by id. */
public final class SpecialModelRenderers {
    private static final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> ID_MAPPER = new HashMap<>();

    /** Stand-in plumbing: the live map, which the start hands to NeoForge's registration event. */
    public static Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> idMapper() {
        return ID_MAPPER;
    }

    /** The codec reading the renderer of that type from an item model, or null. */
    public static @Nullable MapCodec<? extends SpecialModelRenderer.Unbaked> codec(Identifier type) {
        return ID_MAPPER.get(type);
    }

    private SpecialModelRenderers() {
    }
}
