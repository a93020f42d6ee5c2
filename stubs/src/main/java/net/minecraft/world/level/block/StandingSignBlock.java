// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A sign on a post, turned in sixteen steps. */
public class StandingSignBlock extends SignBlock {
    public static final MapCodec<StandingSignBlock> CODEC = simpleCodec(StandingSignBlock::new);
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;

    public StandingSignBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ROTATION, 0));
    }

    @Override
    protected MapCodec<? extends StandingSignBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ROTATION);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Unlike Minecraft, the placed sign is never waterlogged, even in water. The rotation
        // segment matches: a yaw of 0 gives 180 * 16 / 360 = 8.
        int rotation = Math.floorMod(Math.round((180.0f + context.getRotation()) * 16.0f / 360.0f), 16);
        return defaultBlockState().setValue(ROTATION, rotation);
    }
}
