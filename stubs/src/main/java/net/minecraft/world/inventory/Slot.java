// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, a view on one index of a container. */
public class Slot {
    private final int slot;
    public final Container container;
    /** The slot's index in its menu. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void setByPlayer(ItemStack stack) {
        setByPlayer(stack, getItem());
    }

    public void setByPlayer(ItemStack stack, ItemStack previous) {
        set(stack);
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    /** Takes up to {@code count} (limited to {@code max}) if the player may. */
    public Optional<ItemStack> tryRemove(int count, int max, Player player) {
        // This stub skips Minecraft's allowModification check, which refuses a partial take when
        // the player may not both pick up from and place into the slot.
        if (!mayPickup(player)) {
            return Optional.empty();
        }
        count = Math.min(count, max);
        ItemStack taken = remove(count);
        if (taken.isEmpty()) {
            return Optional.empty();
        }
        if (getItem().isEmpty()) {
            setByPlayer(ItemStack.EMPTY, taken);
        }
        return Optional.of(taken);
    }

    public ItemStack safeTake(int count, int max, Player player) {
        Optional<ItemStack> taken = tryRemove(count, max, player);
        taken.ifPresent(stack -> onTake(player, stack));
        return taken.orElse(ItemStack.EMPTY);
    }

    public ItemStack safeInsert(ItemStack stack) {
        return safeInsert(stack, stack.getCount());
    }

    /** Puts up to {@code increment} of the stack in, returning the rest of it. */
    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack current = getItem();
        int count = Math.min(Math.min(increment, stack.getCount()), getMaxStackSize(stack) - current.getCount());
        if (count <= 0) {
            return stack;
        }
        if (current.isEmpty()) {
            setByPlayer(stack.split(count));
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            stack.shrink(count);
            current.grow(count);
            setByPlayer(current);
        }
        return stack;
    }
}
