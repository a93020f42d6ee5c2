// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.menu;

import com.enderio.core.common.storage.ItemStorage;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An item storage seen as a vanilla container, so menu slots can sit on it. Like a vanilla
 * container it hands out live stacks: a stack changed in place is written back on
 * {@link #setChanged()}.
 */
public final class StorageContainer implements Container {
    private final ItemStorage storage;
    /** The stack handed out per slot, and a copy of what the storage held when it was made. */
    private final ItemStack[] views;
    private final ItemStack[] seen;

    public StorageContainer(ItemStorage storage) {
        this.storage = storage;
        this.views = new ItemStack[storage.size()];
        this.seen = new ItemStack[storage.size()];
    }

    @Override
    public int getContainerSize() {
        return storage.size();
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < storage.size(); i++) {
            if (storage.getAmountAsInt(i) > 0) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        ItemStack now = storage.getStack(slot);
        if (views[slot] == null || !ItemStack.matches(now, seen[slot])) {
            views[slot] = now;
            seen[slot] = now.copy();
        }
        return views[slot];
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot).copy();
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        setItem(slot, stack);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = storage.getStack(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        storage.setStack(slot, stack);
        views[slot] = null;
    }

    @Override
    public int getMaxStackSize() {
        return 64;
    }

    @Override
    public void setChanged() {
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null && !ItemStack.matches(views[i], seen[i])) {
                storage.setStack(i, views[i]);
                seen[i] = views[i].copy();
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < storage.size(); i++) setItem(i, ItemStack.EMPTY);
    }
}
