// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.block;

import com.enderio.core.common.blockentity.EnderBlockEntity;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A machine block: makes its block entity, ticks it on both sides, faces away from the player who
 * places it (who becomes its owner), and opens its menu when used.
 */
public class MachineBlock<T extends MachineBlockEntity> extends Block implements EntityBlock {
    private final Supplier<BlockEntityType<T>> blockEntityType;

    public MachineBlock(Supplier<BlockEntityType<T>> blockEntityType, Properties properties) {
        super(properties);
        this.blockEntityType = blockEntityType;
        registerDefaultState(getStateDefinition().any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType.get().create(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <B extends BlockEntity> @Nullable BlockEntityTicker<B> getTicker(Level level, BlockState state, BlockEntityType<B> type) {
        return type == blockEntityType.get()
                ? (tickLevel, pos, tickState, blockEntity) -> EnderBlockEntity.tick(tickLevel, pos, tickState, (EnderBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof MachineBlockEntity machine)) return InteractionResult.PASS;
        if (!level.isClientSide()) player.openMenu(machine, pos);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof MachineBlockEntity machine) {
            machine.setMachineOwner(player.getUUID());
        }
    }
}
