// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects special item model renderer types by id, into the map item models are read with. */
public class RegisterSpecialModelRendererEvent extends Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> renderers;

    public RegisterSpecialModelRendererEvent(Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> renderers) {
        this.renderers = renderers;
    }

    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
        if (renderers.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Special model renderer " + id + " is registered twice");
        }
    }
}
