package com.zenrerel.content.launchpad;

import com.zenrerel.content.ConnectedFrameBlock;
import com.zenrerel.content.radar.GroundRadarBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The frame-block variant that makes a launch pad: it connects to the pad's frame blocks, the launch
 * pad block and the ground radar.
 */
public class LaunchPadPlatingBlock extends ConnectedFrameBlock {

    public static final BooleanProperty CENTER = BooleanProperty.create("center");

    public LaunchPadPlatingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // createBlockStateDefinition has already run inside super(), so CENTER exists here;
        // without builder.add(CENTER) this setValue would throw.
        registerDefaultState(defaultBlockState().setValue(CENTER, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Keep super's properties before adding CENTER, or the frame's own state would be lost.
        super.createBlockStateDefinition(builder);
        builder.add(CENTER);
    }

    @Override
    protected boolean connectsTo(BlockState neighbour) {
        // Any launch-pad structure joins the frame: its frame blocks, the pad block and the ground radar.
        return neighbour.is(LaunchPadBlockEntity.FRAME_BLOCKS)
                || neighbour.getBlock() instanceof LaunchPadBlock
                || neighbour.getBlock() instanceof GroundRadarBlock;
    }
}
