// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

/** Holds the baked models: one per block state, and the standalone models registered by key. */
public class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();
    private final Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();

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

    /** Stand-in plumbing: stores a baked standalone model (the model bake does this in the game). */
    public <T> void putStandaloneModel(StandaloneModelKey<T> key, T model) {
        standaloneModels.put(key, model);
    }
}
