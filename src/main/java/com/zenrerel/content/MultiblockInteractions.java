package com.zenrerel.content;

import com.enderio.core.common.storage.ItemStorage;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.tag.EIOTags;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.dish.EndergyCapacitors;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.linker.LaserLinkerItem;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * Makes the whole quarry multiblock respond to interactions aimed at any of
 * its members: capacitors insert into the machine, and coolant/XP fluid
 * containers fill the controller, no matter which block the player clicks.
 * Other clicks are forwarded to the core's block (via
 * {@link MultiblockFrames#findCore}) as if it were clicked directly.
 */
@EventBusSubscriber(modid = "ender_laser_quarry")
public final class MultiblockInteractions {
    /**
     * Capacitor insertion and fluid filling run before forwarding, so those items never reach the
     * core's own use handlers.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (tryInsertCapacitor(event) || tryFillTank(event)) {
            return;
        }
        if (!forwardsToCore(player, event.getItemStack())) {
            return;
        }
        // Null when the clicked block belongs to no multiblock, and then the click is handled
        // normally.
        BlockEntity core = MultiblockFrames.findCore(event.getLevel(), event.getPos());
        if (core == null) {
            return;
        }
        BlockState coreState = core.getBlockState();
        // Keeps the original face and hit offset but moves the position to the core, so the core's
        // handlers see a click on themselves.
        BlockHitResult hit = event.getHitVec().withPosition(core.getBlockPos());
        InteractionResult itemResult = coreState.useItemOn(event.getItemStack(), event.getLevel(), player, event.getHand(), hit);
        InteractionResult result;
        // Follows the vanilla order: item use first, then empty-hand use, and only for the main
        // hand when item use asks for it. Any other result leaves the event uncanceled.
        if (itemResult.consumesAction()) {
            result = itemResult;
        } else if (itemResult == InteractionResult.TRY_WITH_EMPTY_HAND && event.getHand() == InteractionHand.MAIN_HAND) {
            result = coreState.useWithoutItem(event.getLevel(), player, hit);
        } else {
            return;
        }
        // The event is canceled only when the core consumed the action. Otherwise the clicked
        // member's own handling still runs.
        if (result.consumesAction()) {
            event.setCanceled(true);
            event.setCancellationResult(result);
        }
    }

    /**
     * Right-clicking the machine or any member with a capacitor puts it into
     * the machine's capacitor slot, handing the previous capacitor back to the
     * player. Does nothing if the item isn't valid for the slot or is the same
     * as the one already there.
     */
    private static boolean tryInsertCapacitor(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        // Sneak-clicks fall through, so sneaking with a capacitor keeps its normal behavior.
        if (held.isEmpty() || player.isSpectator() || player.isSecondaryUseActive()) {
            return false;
        }
        Level level = event.getLevel();
        BlockEntity target = level.getBlockEntity(event.getPos());
        // The clicked block is tried first, so a capacitor machine clicked directly wins over its
        // multiblock's core.
        if (!isOurCapacitorMachine(target)) {
            target = MultiblockFrames.findCore(level, event.getPos());
        }
        if (!isOurCapacitorMachine(target)) {
            return false;
        }

        PoweredMachineBlockEntity machine = (PoweredMachineBlockEntity) target;
        int slot = machine.getCapacitorSlotIndex();
        ItemStorage inventory = machine.getInventory();
        ItemStack current = inventory.getStack(slot);
        // An identical capacitor (same item and components) is not swapped.
        if (!inventory.isValid(slot, ItemResource.of(held)) || ItemStack.isSameItemSameComponents(current, held)) {
            return false;
        }
        // Only the server changes the inventory. Both sides still cancel with SUCCESS, so the
        // client does not also run the clicked block's own use.
        if (!level.isClientSide()) {
            // Copied before the slot is overwritten, so the capacitor handed back is independent
            // of the storage.
            ItemStack old = current.copy();
            inventory.setStack(slot, held.copyWithCount(1));
            // consume leaves the stack unchanged for players with infinite materials, such as
            // creative players.
            held.consume(1, player);
            if (!old.isEmpty()) {
                // If the inventory has no room, the old capacitor is dropped instead.
                player.getInventory().placeItemBackInInventory(old);
            }
            level.playSound(null, machine.getBlockPos(), SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1F, 0.8F);
            // Warn when the inserted capacitor won't be used by this machine.
            ItemStack inserted = inventory.getStack(slot);
            if (EndergyCapacitors.isUnsupported(inserted)) {
                PlayerMessages.show(player,
                        Component.translatable("message.ender_laser_quarry.capacitor_unsupported")
                                .withStyle(ChatFormatting.RED));
            } else if (machine instanceof SatelliteDishBlockEntity dish && !EndergyCapacitors.fits(dish.getTier(), inserted)) {
                PlayerMessages.show(player,
                        Component.translatable("message.ender_laser_quarry.dish.wrong_capacitor")
                                .withStyle(ChatFormatting.RED));
            }
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        return true;
    }

    /**
     * Coolant and XP containers clicked on the controller, the obelisk or any
     * member fill the controller's matching tank via
     * {@link QuarryControllerBlockEntity#handleFluidItemInteraction}. An
     * obelisk resolves to its controller.
     */
    private static boolean tryFillTank(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        if (held.isEmpty() || player.isSpectator() || player.isSecondaryUseActive()) {
            return false;
        }
        // Only the first fluid in the container decides which tank is used.
        FluidStack fluid = FluidUtil.getFirstStackContained(held);
        if (fluid.isEmpty()) {
            return false;
        }
        SingleResourceSlotKey<FluidResource> tank;
        if (fluid.is(QuarryControllerBlockEntity.QUARRY_COOLANT)) {
            tank = QuarryControllerBlockEntity.COOLANT;
        } else if (fluid.is(Tags.Fluids.EXPERIENCE)) {
            tank = QuarryControllerBlockEntity.XP;
        } else {
            return false;
        }

        Level level = event.getLevel();
        BlockEntity target = level.getBlockEntity(event.getPos());
        // A controller or obelisk is accepted as clicked. Any other block resolves through its
        // multiblock core.
        if (!(target instanceof QuarryControllerBlockEntity) && !(target instanceof CrystalObeliskBlockEntity)) {
            target = MultiblockFrames.findCore(level, event.getPos());
        }
        if (target instanceof CrystalObeliskBlockEntity obelisk) {
            // If the obelisk has no controller, the check below returns false.
            target = obelisk.getController();
        }
        if (!(target instanceof QuarryControllerBlockEntity controller)) {
            return false;
        }
        // The client cannot know the outcome, so it always claims the click. The server returns
        // false when nothing transfers, so forwarding to the core still gets its turn.
        if (!level.isClientSide()) {
            // The tank transfer only happens on the server.
            if (!controller.handleFluidItemInteraction(player, event.getHand(), held, controller.getFluidStorage(), tank)) {
                return false;
            }
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        return true;
    }

    /**
     * Only block entities registered under this mod's namespace qualify, so other mods' capacitor
     * machines are left alone.
     */
    private static boolean isOurCapacitorMachine(@Nullable BlockEntity be) {
        return be instanceof PoweredMachineBlockEntity machine
                && machine.supportsCapacitor()
                && "ender_laser_quarry".equals(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()).getNamespace());
    }

    /**
     * Whether a click with {@code stack} should be forwarded to the core.
     * Never for spectators, laser linkers or wrenches; while sneaking only
     * when both hands are empty.
     */
    public static boolean forwardsToCore(Player player, ItemStack stack) {
        if (player.isSpectator()) {
            return false;
        }
        if (stack.getItem() instanceof LaserLinkerItem || stack.is(EIOTags.Items.WRENCH)) {
            return false;
        }
        // Sneaking with an item in either hand is not forwarded, so sneak-use of items keeps its
        // normal behavior.
        return !player.isSecondaryUseActive()
                || (player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
    }

    private MultiblockInteractions() {
    }
}
