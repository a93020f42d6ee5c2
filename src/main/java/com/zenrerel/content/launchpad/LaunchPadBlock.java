/*
 * Turns clicks with fluid containers on the launch pad controller into tank fills, and checks the
 * pad's structure as soon as the block is placed. A click reads the container's first fluid and
 * asks the block entity which tank takes it. It then hands the transfer to the block entity's
 * fluid-item handling against that tank. Anything not handled falls to the machine block's default
 * use. On the server, placement calls updateStructure on the new block entity after the base
 * placement logic has run.
 */
package com.zenrerel.content.launchpad;

import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.foundation.block.MachineBlock;
import com.zenrerel.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;

import org.jetbrains.annotations.Nullable;

/**
 * The launch pad controller. It stands on the outer ring of the pad's 5x5 square, facing away from
 * the square; the machine behaviour lives in {@link LaunchPadBlockEntity}. Fuel and dew containers
 * used on it fill the matching tank, and placing it checks the pad at once.
 */
public class LaunchPadBlock extends MachineBlock<LaunchPadBlockEntity> {

    public LaunchPadBlock(BlockBehaviour.Properties properties) {
        // The method reference defers the block entity type lookup until the supplier is called.
        super(ModBlockEntities.LAUNCH_PAD::get, properties);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the first fluid in the container decides the tank; a fluid neither tank takes is left
        // to the machine's own use.
        FluidStack fluid = FluidUtil.getFirstStackContained(stack);
        // The instanceof pattern also covers a missing or foreign block entity; the click then
        // falls through to the default use.
        if (!fluid.isEmpty() && level.getBlockEntity(pos) instanceof LaunchPadBlockEntity pad) {
            // tankFor picks the tank by the fluid's kind, not its amount, so a partly filled
            // container is routed the same way as a full one.
            SingleResourceSlotKey<FluidResource> tank = pad.tankFor(fluid);
            if (tank != null) {
                // The client cannot know the outcome, so it claims the click; the server falls
                // through when nothing moved.
                if (level.isClientSide()
                        || pad.handleFluidItemInteraction(player, hand, stack, pad.getFluidStorage(), tank)) {
                    return InteractionResult.SUCCESS;
                }
            }
        }
        // Reached with an empty hand, a non-fluid item, a fluid with no tank, or a server-side
        // transfer that moved nothing.
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The base placement runs first, so the block entity the structure check reads is already
        // set up.
        super.setPlacedBy(level, pos, state, placer, stack);
        // The pad checks itself every few ticks anyway; checking on placement picks the centre and
        // marks the centre plating right away.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof LaunchPadBlockEntity pad) {
            pad.updateStructure();
        }
    }

}
