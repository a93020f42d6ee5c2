// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block whose states carry a block entity. */
public interface EntityBlock {
    @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state);

    default <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        return null;
    }
}
