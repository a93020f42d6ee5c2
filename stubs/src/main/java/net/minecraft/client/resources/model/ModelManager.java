// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.resources.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

/** Holds the baked models: one per block state, and the standalone models registered by key. */
public class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();
    private final Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();
    private final Map<Item, SpecialModelRenderer<?>> specialItemModels = new HashMap<>();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }

    /** The baked standalone model registered under the key, or null if none was. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standaloneModels.get(key);
    }

    /**
     * Bakes the standalone models registered by key (the game does this when resources load). Each is
     * a block model part read from its model file; no model files ship here, so each bakes to the
     * game's missing model, a full cube.
     */
    public void loadStandaloneModels(Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> models) {
        models.keySet().forEach(key -> standaloneModels.put(key, SimpleModelWrapper.missing()));
    }

    /** The baked special renderer an item's model file names, or null if the item has none. */
    public @Nullable SpecialModelRenderer<?> getSpecialItemModel(Item item) {
        return specialItemModels.get(item);
    }

    /**
     * Reads each item's model file ({@code assets/<ns>/items/<path>.json}) and bakes the special
     * renderers those of type {@code minecraft:special} name (the game does this when resources load).
     */
    public void loadItemModels(EntityModelSet entityModels) {
        for (Identifier id : BuiltInRegistries.ITEM.keySet()) {
            InputStream in = ModelManager.class.getClassLoader()
                    .getResourceAsStream("assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json");
            if (in == null) continue;
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject model = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model");
                // The type must read exactly minecraft:special here; the game parses it as an
                // identifier, so a bare special also counts.
                if (!model.get("type").getAsString().equals("minecraft:special")) continue;
                JsonObject special = model.getAsJsonObject("model");
                MapCodec<? extends SpecialModelRenderer.Unbaked> codec =
                        SpecialModelRenderers.codec(Identifier.parse(special.get("type").getAsString()));
                if (codec == null) continue;
                // A special block that does not decode throws here and ends the loading; the game
                // logs a bad item model file and loads on without it.
                SpecialModelRenderer<?> baked = codec.codec().parse(JsonOps.INSTANCE, special).getOrThrow()
                        .bake(new SpecialModelRenderer.BakingContext.Simple(entityModels));
                if (baked != null) specialItemModels.put(BuiltInRegistries.ITEM.getValue(id), baked);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
