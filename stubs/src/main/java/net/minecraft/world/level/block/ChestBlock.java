// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A single chest holding 27 stacks. */
public class ChestBlock extends BaseEntityBlock {
    /**
     * Unlike Minecraft, there are no facing, chest-type or waterlogged properties, so chests never
     * pair into double chests.
     */
    public static final MapCodec<ChestBlock> CODEC = simpleCodec(ChestBlock::new);

    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ChestBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
