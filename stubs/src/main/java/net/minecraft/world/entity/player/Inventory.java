// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's items: 36 slots (the hotbar is 0-8), four armour slots (36-39) and the offhand (40).
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SIZE = 41;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(SIZE - INVENTORY_SIZE, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty) && equipment.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return items.get(slot);
        }
        return slot >= INVENTORY_SIZE && slot < SIZE ? equipment.get(slot - INVENTORY_SIZE) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else if (slot >= INVENTORY_SIZE && slot < SIZE) {
            equipment.set(slot - INVENTORY_SIZE, stack);
        }
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(amount);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, ItemStack.EMPTY);
        } else if (slot >= INVENTORY_SIZE && slot < SIZE) {
            equipment.set(slot - INVENTORY_SIZE, ItemStack.EMPTY);
        }
        return stack;
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** A slot (held item first, then offhand, then the rest) where more of this stack fits, or -1. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelectedItem(), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack target, ItemStack stack) {
        return !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack) && target.isStackable()
                && target.getCount() < getMaxStackSize(target);
    }

    /** Whether a stack of the same item and components is anywhere in the inventory. */
    public boolean contains(ItemStack stack) {
        for (int i = 0; i < SIZE; i++) {
            ItemStack held = getItem(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                return true;
            }
        }
        return false;
    }

    /** Adds as much of the stack as fits, shrinking it; true when anything went in. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    /** Adds to a given slot, or anywhere for -1; true when anything went in. */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int target = slot >= 0 ? slot : getSlotWithRemainingSpace(stack);
            if (target < 0) {
                target = getFreeSlot();
            }
            if (target < 0) {
                break;
            }
            ItemStack current = getItem(target);
            if (current.isEmpty()) {
                setItem(target, stack.split(getMaxStackSize(stack)));
            } else if (ItemStack.isSameItemSameComponents(current, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(current) - current.getCount());
                if (moved <= 0) {
                    break;
                }
                current.grow(moved);
                stack.shrink(moved);
                setChanged();
            } else {
                break;
            }
            if (slot >= 0) {
                break;
            }
        }
        if (!stack.isEmpty() && stack.getCount() == before && player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    /** Puts the stack back into the inventory; what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        // Minecraft also sends each changed slot to a server player's client while putting the
        // stack back; the stub sends nothing and only adds the stack, then drops the rest.
        add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /**
     * Empty here, so nothing counts changes; Minecraft's inventory raises a change counter on
     * every call.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < SIZE; i++) {
            setItem(i, ItemStack.EMPTY);
        }
    }
}
