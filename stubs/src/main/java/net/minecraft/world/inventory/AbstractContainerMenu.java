// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A menu: slots over containers and the stack on the cursor. The server side reports its changes
 * to a {@link ContainerSynchronizer}; the client side receives them through {@link #setItem},
 * {@link #setCarried} and {@link #initializeContents}.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack lastCarried = ItemStack.EMPTY;
    private int stateId;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    /** The registered type; null for the player's own inventory menu. */
    @Nullable
    public MenuType<?> getType() {
        // Minecraft throws when a menu has no type; the stub returns null instead.
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** A button of the menu's screen was pressed; true when the menu handled it. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public int getStateId() {
        return stateId;
    }

    // ---- clicks ----------------------------------------------------------------------------

    /** A player's click on a slot (or outside the menu, {@link #SLOT_CLICKED_OUTSIDE}). */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        switch (clickType) {
            case PICKUP -> clickPickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0) {
                    return;
                }
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) {
                    return;
                }
                // Moves as long as the slot keeps handing over the same kind of item.
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> clickSwap(slotId, button, player);
            case THROW -> {
                if (slotId >= 0 && carried.isEmpty()) {
                    Slot slot = slots.get(slotId);
                    ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
                    if (!thrown.isEmpty()) {
                        player.drop(thrown, true);
                    }
                }
            }
            // Other click kinds, such as Minecraft's drag, clone and pick-up-all clicks, do
            // nothing in the stub.
            default -> {
            }
        }
    }

    /**
     * Unlike Minecraft, items here never take over a click, so a bundle cannot take items from a
     * slot or give them to it.
     */
    private void clickPickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                int count = button == 0 ? carried.getCount() : 1;
                carried = slot.safeInsert(carried, count);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                slot.tryRemove(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    carried = taken;
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int count = button == 0 ? carried.getCount() : 1;
                    carried = slot.safeInsert(carried, count);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack previous = inSlot;
                    slot.setByPlayer(carried);
                    carried = previous;
                    slot.onTake(player, previous);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                // Taking more of the same kind onto the cursor from a slot that refuses placing.
                slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player)
                        .ifPresent(taken -> {
                            carried.grow(taken.getCount());
                            slot.onTake(player, taken);
                        });
            }
        }
        slot.setChanged();
    }

    /** Swaps a slot with hotbar slot {@code button} (0-8) or the offhand (40). */
    private void clickSwap(int slotId, int button, Player player) {
        if (slotId < 0 || (button < 0 || button >= 9) && button != 40) {
            return;
        }
        var inventory = player.getInventory();
        Slot slot = slots.get(slotId);
        ItemStack fromInventory = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (fromInventory.isEmpty() && inSlot.isEmpty()) {
            return;
        }
        if (fromInventory.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, inSlot);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(fromInventory)) {
                int max = slot.getMaxStackSize(fromInventory);
                slot.setByPlayer(fromInventory.split(max));
                inventory.setItem(button, fromInventory);
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(fromInventory)
                && fromInventory.getCount() <= slot.getMaxStackSize(fromInventory)) {
            slot.setByPlayer(fromInventory);
            inventory.setItem(button, inSlot);
            slot.onTake(player, inSlot);
        }
    }

    /**
     * Merges {@code stack} into the slots from {@code start} (inclusive) to {@code end}
     * (exclusive), first onto matching stacks, then into empty slots; shrinks it in place.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int total = target.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    /** The menu closes: what is on the cursor goes back to the player. */
    public void removed(Player player) {
        // Minecraft does this only for a server player and drops the stack when the player is dead
        // or gone; the stub puts it back on either side, for any player.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    // ---- synchronisation -------------------------------------------------------------------

    /** Server side: where changes go; everything is sent once on attaching. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) {
            lastSlots.set(i, slots.get(i).getItem().copy());
        }
        lastCarried = carried.copy();
        if (synchronizer != null) {
            synchronizer.sendInitialData(this, new ArrayList<>(lastSlots), lastCarried.copy());
        }
    }

    /** Sends each slot and the cursor that changed since the last call. */
    public void broadcastChanges() {
        // Only slots and the cursor are compared; Minecraft also sends changed data slots, such as
        // a furnace's progress, which the stub lacks.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                ItemStack copy = current.copy();
                lastSlots.set(i, copy);
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, i, copy.copy());
                }
            }
        }
        if (!ItemStack.matches(lastCarried, carried)) {
            lastCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, lastCarried.copy());
            }
        }
    }

    /** Client side: one slot's stack from the server. */
    public void setItem(int slotId, int stateId, ItemStack stack) {
        // An unknown slot id is ignored here, where Minecraft would fail on it; the state id is
        // taken either way.
        if (slotId >= 0 && slotId < slots.size()) {
            slots.get(slotId).set(stack);
        }
        this.stateId = stateId;
    }

    /** Client side: every slot and the cursor from the server. */
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) {
            slots.get(i).set(items.get(i));
        }
        this.carried = carried;
        this.stateId = stateId;
    }
}
