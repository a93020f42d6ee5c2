// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage;

import com.enderio.core.common.storage.layout.FluidStorageLayout;
import com.enderio.core.common.storage.slot.ResourceSlotId;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** A machine's fluid tanks. */
public class FluidStorage extends ResourceStorage<FluidResource> {
    public FluidStorage(FluidStorageLayout layout) {
        super(layout);
    }

    @Override
    protected FluidResource emptyResource() {
        return FluidResource.EMPTY;
    }

    /** Called after a tank changed, with what it held before. */
    protected void onContentsChanged(int slot, FluidStack previousContents) {
    }

    @Override
    protected final void onChanged(int index, FluidResource previousResource, int previousAmount) {
        onContentsChanged(index, previousResource.toStack(previousAmount));
    }

    public FluidStack getStack(int index) {
        return getResource(index).toStack(getAmountAsInt(index));
    }

    public FluidStack getStack(ResourceSlotId<FluidResource> slot) {
        return getStack(index(slot));
    }

    /** Puts a copy of the fluid into the tank (no filter or capacity check). */
    public void setStack(int index, FluidStack stack) {
        set(index, FluidResource.of(stack), stack.getAmount());
    }

    public void setStack(ResourceSlotId<FluidResource> slot, FluidStack stack) {
        setStack(index(slot), stack);
    }

    @Override
    public void serialize(ValueOutput output) {
        for (int i = 0; i < size(); i++) {
            if (getAmountAsInt(i) > 0) output.store("Tank" + i, FluidStack.CODEC, getStack(i));
        }
    }

    @Override
    public void deserialize(ValueInput input) {
        for (int i = 0; i < size(); i++) {
            setStack(i, input.read("Tank" + i, FluidStack.CODEC).orElse(FluidStack.EMPTY));
        }
    }
}
