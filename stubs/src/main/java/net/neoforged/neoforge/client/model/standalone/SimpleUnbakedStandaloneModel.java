// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

/** A standalone model loaded from a model file, baked by the client into a T. */
public record SimpleUnbakedStandaloneModel<T>(Identifier modelId) {
    /** The model file's geometry as a block model part. */
    public static SimpleUnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier modelId) {
        return new SimpleUnbakedStandaloneModel<>(modelId);
    }
}
