/*
 * Exposes one slot of a fluid storage through int amounts and FluidStack values, with fill and
 * drain taking a simulate flag. Each fill or drain runs the storage operation in its own root
 * transaction and commits it only when simulate is false, so a simulated call reports the amount
 * that would move while closing the transaction rolls the change back.
 */
package com.zenrerel.content;

import com.enderio.core.common.storage.FluidStorage;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.foundation.fluid.FluidStorageInfo;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Convenience accessor over one fluid tank slot inside a {@link FluidStorage}.
 */
public record Tank(FluidStorage storage, SingleResourceSlotKey<FluidResource> slot) {
    public FluidStack getFluid() {
        return storage.getStack(slot);
    }

    public int getFluidAmount() {
        return storage.getAmountAsInt(slot);
    }

    public int getCapacity() {
        // Capacity is asked for the fluid currently in the slot, so the answer can depend on what
        // the tank holds.
        return storage.getCapacityAsInt(slot, storage.getResource(slot));
    }

    public boolean isEmpty() {
        return getFluidAmount() <= 0;
    }

    public void setFluid(FluidStack stack) {
        storage.setStack(slot, stack);
    }

    public FluidStorageInfo info() {
        return FluidStorageInfo.of(storage, slot);
    }

    public int fill(FluidStack resource, boolean simulate) {
        if (resource.isEmpty()) {
            return 0;
        }

        try (var tx = Transaction.openRoot()) {
            int inserted = storage.insert(slot, FluidResource.of(resource), resource.getAmount(), tx);
            if (!simulate) {
                tx.commit();
            }
            return inserted;
        }
    }

    public FluidStack drain(int maxDrain, boolean simulate) {
        var resource = storage.getResource(slot);
        // A non-positive request or an empty slot returns EMPTY without opening a transaction.
        if (maxDrain <= 0 || resource.isEmpty()) {
            return FluidStack.EMPTY;
        }

        try (var tx = Transaction.openRoot()) {
            int drained = storage.extract(slot, resource, maxDrain, tx);
            if (!simulate) {
                tx.commit();
            }
            return resource.toStack(drained);
        }
    }
}
