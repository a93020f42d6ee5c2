package com.zenrerel.content.dish;

import com.zenrerel.content.ConnectedFrameBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The frame-block variant that makes a dish: it connects to the dish's frame blocks and the dish block
 * itself.
 */
public class SatelliteDishPlatingBlock extends ConnectedFrameBlock {

    public SatelliteDishPlatingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean connectsTo(BlockState neighbour) {
        // The plating joins the same structure that isDishBase describes, so any change to the
        // dish's block set goes in that one method.
        return isDishBase(neighbour);
    }

    /** The structures a dish is built from — its frame blocks and the dish block itself. */
    public static boolean isDishBase(BlockState state) {
        return state.is(SatelliteDishBlockEntity.FRAME_BLOCKS) || state.getBlock() instanceof SatelliteDishBlock;
    }
}
