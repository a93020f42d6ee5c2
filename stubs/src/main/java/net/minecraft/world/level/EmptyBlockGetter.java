// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A getter holding only air. */
public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE;

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return null; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return Blocks.AIR.defaultBlockState(); }

    @Override
    public int getHeight() { return 0; }

    @Override
    public int getMinY() { return 0; }
}
