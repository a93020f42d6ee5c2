// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.world.level.block.state.BlockState;

/** The baked model of every block state. No model files ship here, so a state without one gets the missing cube. */
public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();
    private final BlockStateModel missing = SimpleModelWrapper.missing();

    public BlockStateModel get(BlockState state) {
        return models.getOrDefault(state, missing);
    }

    /** Stand-in plumbing: sets the baked model of a state. */
    public void put(BlockState state, BlockStateModel model) {
        models.put(state, model);
    }
}
