// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage;

import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.slot.ResourceSlotId;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** A machine's item slots. */
public class ItemStorage extends ResourceStorage<ItemResource> {
    public ItemStorage(ItemStorageLayout layout) {
        super(layout);
    }

    @Override
    protected ItemResource emptyResource() {
        return ItemResource.EMPTY;
    }

    @Override
    protected int limit(ItemResource resource, int capacity) {
        return resource.isEmpty() ? capacity : Math.min(capacity, resource.toStack().getMaxStackSize());
    }

    /** Called after a slot changed, with a copy of what it held before. */
    protected void onContentsChanged(int slot, ItemStack previousContents) {
    }

    @Override
    protected final void onChanged(int index, ItemResource previousResource, int previousAmount) {
        onContentsChanged(index, previousResource.toStack(previousAmount));
    }

    public ItemStack getStack(int index) {
        return getResource(index).toStack(getAmountAsInt(index));
    }

    public ItemStack getStack(ResourceSlotId<ItemResource> slot) {
        return getStack(index(slot));
    }

    /** Puts a copy of the stack into the slot (no filter check). */
    public void setStack(int index, ItemStack stack) {
        set(index, ItemResource.of(stack), stack.getCount());
    }

    public void setStack(ResourceSlotId<ItemResource> slot, ItemStack stack) {
        setStack(index(slot), stack);
    }

    @Override
    public void serialize(ValueOutput output) {
        for (int i = 0; i < size(); i++) {
            if (getAmountAsInt(i) > 0) output.store("Slot" + i, ItemStack.CODEC, getStack(i));
        }
    }

    @Override
    public void deserialize(ValueInput input) {
        for (int i = 0; i < size(); i++) {
            setStack(i, input.read("Slot" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
