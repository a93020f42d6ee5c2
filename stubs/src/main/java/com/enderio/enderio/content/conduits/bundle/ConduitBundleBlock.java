// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.content.conduits.bundle;

import com.enderio.core.common.blockentity.EnderBlockEntity;
import com.enderio.enderio.init.EIOBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The block conduits sit in. */
public class ConduitBundleBlock extends Block implements EntityBlock {
    public ConduitBundleBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ConduitBundleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() || type != EIOBlockEntities.CONDUIT_BUNDLE.get() ? null
                : (tickLevel, pos, tickState, blockEntity) -> EnderBlockEntity.tick(tickLevel, pos, tickState, (EnderBlockEntity) blockEntity);
    }
}
