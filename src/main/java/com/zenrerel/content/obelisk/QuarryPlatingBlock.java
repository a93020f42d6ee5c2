/*
 * Defines a quarry floor block that carries a CrystalGlow state property, defaulting to NONE, and
 * visually joins only quarry floor blocks. isQuarryFloor is the shared test that laser quarry
 * ports also use for their own connections.
 */
package com.zenrerel.content.obelisk;

import com.zenrerel.content.ConnectedFrameBlock;
import com.zenrerel.content.controller.QuarryControllerBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Plating for a quarry's floor, carrying a crystal glow state. */
public class QuarryPlatingBlock extends ConnectedFrameBlock {
    public QuarryPlatingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // This default state can be set only because createBlockStateDefinition adds
        // CrystalGlow.PROPERTY. Without it, setValue on the default state would fail.
        registerDefaultState(defaultBlockState().setValue(CrystalGlow.PROPERTY, CrystalGlow.NONE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(CrystalGlow.PROPERTY);
    }

    @Override
    protected boolean connectsTo(BlockState neighbour) {
        return isQuarryFloor(neighbour);
    }

    /** Whether the block is part of a quarry's floor: one of its frame blocks or the controller. */
    public static boolean isQuarryFloor(BlockState state) {
        // True for any block in the obelisk's FRAME_BLOCKS tag, or for a quarry controller, which
        // is matched by class rather than by the tag.
        return state.is(CrystalObeliskBlockEntity.FRAME_BLOCKS) || state.getBlock() instanceof QuarryControllerBlock;
    }
}
