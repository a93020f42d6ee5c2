/*
 * Builds the obelisk's container screen on both sides. The server constructor wires the obelisk's
 * real crystal slot and read-only sync slots that sample the block entity each time they are read.
 * The client constructor adds the matching slots in the same order, using a one-item placeholder
 * container and standalone sync slots that only receive values. The getters turn the synced ints
 * back into a problem state, dish counts, a link flag and a cost multiplier. Shift-clicking moves
 * crystals between slot 0 and the player inventory.
 */
package com.zenrerel.content.obelisk;

import com.enderio.core.common.menu.BaseBlockEntityMenu;
import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.enderio.foundation.state.MachineState;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.controller.MiningRules;
import com.zenrerel.init.ModBlockEntities;
import com.zenrerel.init.ModMenus;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The obelisk screen: one laser-crystal slot, a status line and a live cost readout. Player inventory
 * at 8,96.
 */
public class CrystalObeliskMenu extends BaseBlockEntityMenu<CrystalObeliskBlockEntity> {

    public static final int CRYSTAL_X = 30;
    public static final int CRYSTAL_Y = 26;
    public static final int PLAYER_INV_X = 8;
    public static final int PLAYER_INV_Y = 96;

    /**
     * Every problem the obelisk can report, in a fixed order; it reaches the client as an index into
     * this list (see {@link #getProblem()}).
     */
    private static final List<MachineState> PROBLEMS = Stream.concat(
            Stream.of(
                    QuarryStates.OBELISK_INCOMPLETE,
                    QuarryStates.NO_CONTROLLER,
                    QuarryStates.NO_CRYSTAL,
                    QuarryStates.CRYSTAL_BROKEN,
                    QuarryStates.CRYSTAL_TIER_TOO_LOW,
                    QuarryStates.NO_DISHES),
            QuarryStates.allQuarryNeedsPlating().stream()).toList();

    private final IntSyncSlot problem;
    private final IntSyncSlot activeDishes;
    private final IntSyncSlot dishes;
    private final IntSyncSlot linked;
    private final IntSyncSlot costPercent;

    public CrystalObeliskMenu(int id, Inventory inventory, CrystalObeliskBlockEntity obelisk) {
        super(ModMenus.CRYSTAL_OBELISK.get(), id, inventory, obelisk);

        addSlot(new CrystalSlot(obelisk.getCrystalSlot()));
        addPlayerInventorySlots(PLAYER_INV_X, PLAYER_INV_Y);

        problem = addSyncSlot(IntSyncSlot.readOnly(() -> {
            MachineState state = obelisk.getProblem();
            // Sends -1 when there is no problem. indexOf also returns -1 for a state missing from
            // PROBLEMS, so getProblem shows such a state as no problem.
            return state != null ? PROBLEMS.indexOf(state) : -1;
        }));
        activeDishes = addSyncSlot(IntSyncSlot.readOnly(() -> obelisk.getActiveDishes().size()));
        // Total dish count, alongside the active ones.
        dishes = addSyncSlot(IntSyncSlot.readOnly(() -> obelisk.getDishes().size()));
        // A boolean cannot be synced as an int, so this sends 1 when a satellite pad is set and 0
        // otherwise.
        linked = addSyncSlot(IntSyncSlot.readOnly(() -> obelisk.getSatellitePad() != null ? 1 : 0));
        // Synced as a whole percentage rather than the double multiplier.
        costPercent = addSyncSlot(IntSyncSlot.readOnly(
                () -> (int) Math.round(MiningRules.enchantCostScale(obelisk.getCrystalEnchantments()) * 100)));
    }

    /** Client-side constructor, read from the network buffer. */
    public CrystalObeliskMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        super(ModMenus.CRYSTAL_OBELISK.get(), id, inventory, buf,
                ModBlockEntities.CRYSTAL_OBELISK.get());
        // A throwaway one-item container keeps the client's slot indexes equal to the server's, so
        // slot 0 is the crystal on both sides.
        addSlot(new CrystalSlot(new SimpleContainer(1)));
        addPlayerInventorySlots(PLAYER_INV_X, PLAYER_INV_Y);
        // These must be added in the same order as in the server constructor. Each client slot
        // then pairs with the server slot that has the same position.
        problem = addSyncSlot(IntSyncSlot.standalone());
        activeDishes = addSyncSlot(IntSyncSlot.standalone());
        dishes = addSyncSlot(IntSyncSlot.standalone());
        linked = addSyncSlot(IntSyncSlot.standalone());
        costPercent = addSyncSlot(IntSyncSlot.standalone());
    }

    private static class CrystalSlot extends Slot {
        CrystalSlot(Container container) {
            super(container, 0, CRYSTAL_X, CRYSTAL_Y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Accepts LaserCrystalItem and its subclasses; everything else is refused.
            return stack.getItem() instanceof LaserCrystalItem;
        }

        @Override
        public int getMaxStackSize() {
            // The crystal slot holds one crystal at a time, whatever the stack's own limit.
            return 1;
        }
    }

    /**
     * The one reason the obelisk cannot run, or null when there is none.
     */
    @Nullable
    public MachineState getProblem() {
        int index = problem.get();
        // Any index outside the list, including the -1 sent for no problem, gives null.
        return index >= 0 && index < PROBLEMS.size() ? PROBLEMS.get(index) : null;
    }

    /** The current problem as a set, empty when there is none. */
    public Set<MachineState> getStates() {
        MachineState current = getProblem();
        return current != null ? Set.of(current) : Set.of();
    }

    public int getActiveDishes() {
        return activeDishes.get();
    }

    public int getDishes() {
        return dishes.get();
    }

    public boolean isLinked() {
        return linked.get() != 0;
    }

    public double getCostMultiplier() {
        // The multiplier comes back only to two decimals. For example, a scale of 1.375 is sent as
        // round(137.5) = 138 and read back as 1.38.
        return costPercent.get() / 100.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot source = slots.get(index);
        if (!source.hasItem()) return ItemStack.EMPTY;
        ItemStack moved = source.getItem();
        ItemStack copy = moved.copy();

        // Slot 0 is the crystal and every later slot belongs to the player inventory. Passing true
        // fills the inventory from its end first.
        if (index == 0) {
            if (!moveItemStackTo(moved, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else if (moved.getItem() instanceof LaserCrystalItem) {
            // Only crystals move into slot 0. Any other item returns EMPTY and stays where it is,
            // so nothing is shuffled inside the player inventory.
            if (!moveItemStackTo(moved, 0, 1, false)) return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }

        // If the whole stack left the slot, the slot is set empty. Otherwise the change is
        // flagged, and the returned copy shows what was there before.
        if (moved.isEmpty()) source.setByPlayer(ItemStack.EMPTY);
        else source.setChanged();
        return copy;
    }
}
