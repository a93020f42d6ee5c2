// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.content.machines.tank;

import com.enderio.enderio.foundation.block.MachineBlock;
import com.enderio.enderio.init.EIOBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A fluid tank block; a fluid container used on it fills or empties the tank. */
public class FluidTankBlock extends MachineBlock<FluidTankBlockEntity> {
    public FluidTankBlock(Properties properties) {
        super(EIOBlockEntities.PRESSURIZED_FLUID_TANK::get, properties);
    }

    /** A tank has no screen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Used with an empty hand, the tank always passes in this stub, unlike the EnderIO fluid
        // tank, which opens its menu.
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        if (level.getBlockEntity(pos) instanceof FluidTankBlockEntity tank) {
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            if (tank.handleFluidItemInteraction(player, hand, stack, tank.getFluidStorage(), FluidTankBlockEntity.TANK)) {
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }
}
