/*
 * Wraps the transaction-based energy and resource handler calls in a simulate-flag style: each
 * insert or extract opens a root transaction, makes one handler call, and commits only when
 * simulate is false, so a simulated call returns the amount without keeping the change. The item,
 * fluid and stack helpers build on these primitives and convert between stacks and a resource plus
 * an amount. Non-positive amounts and empty resources return 0 before any transaction opens.
 */
package com.zenrerel.content;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Transaction-backed helpers around the transfer APIs.
 */
public final class Transfers {
    public static int insert(EnergyHandler handler, int amount, boolean simulate) {
        if (amount <= 0) {
            return 0;
        }
        try (var tx = Transaction.openRoot()) {
            int inserted = handler.insert(amount, tx);
            if (!simulate) {
                tx.commit();
            }
            return inserted;
        }
    }

    public static int extract(EnergyHandler handler, int amount, boolean simulate) {
        if (amount <= 0) {
            return 0;
        }
        try (var tx = Transaction.openRoot()) {
            int extracted = handler.extract(amount, tx);
            if (!simulate) {
                tx.commit();
            }
            return extracted;
        }
    }

    /**
     * Inserts through the handler's call that takes no slot index; the overload below targets one
     * index instead.
     */
    public static <T extends Resource> int insert(ResourceHandler<T> handler, T resource, int amount, boolean simulate) {
        if (amount <= 0 || resource.isEmpty()) {
            return 0;
        }
        try (var tx = Transaction.openRoot()) {
            int inserted = handler.insert(resource, amount, tx);
            if (!simulate) {
                tx.commit();
            }
            return inserted;
        }
    }

    public static <T extends Resource> int insert(
            ResourceHandler<T> handler, int slot, T resource, int amount, boolean simulate) {
        if (amount <= 0 || resource.isEmpty()) {
            return 0;
        }
        try (var tx = Transaction.openRoot()) {
            int inserted = handler.insert(slot, resource, amount, tx);
            if (!simulate) {
                tx.commit();
            }
            return inserted;
        }
    }

    public static <T extends Resource> int extract(ResourceHandler<T> handler, T resource, int amount, boolean simulate) {
        if (amount <= 0 || resource.isEmpty()) {
            return 0;
        }
        try (var tx = Transaction.openRoot()) {
            int extracted = handler.extract(resource, amount, tx);
            if (!simulate) {
                tx.commit();
            }
            return extracted;
        }
    }

    public static <T extends Resource> int extract(
            ResourceHandler<T> handler, int slot, T resource, int amount, boolean simulate) {
        if (amount <= 0 || resource.isEmpty()) {
            return 0;
        }
        try (var tx = Transaction.openRoot()) {
            int extracted = handler.extract(slot, resource, amount, tx);
            if (!simulate) {
                tx.commit();
            }
            return extracted;
        }
    }

    public static ItemStack insertItem(ResourceHandler<ItemResource> handler, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The remainder is the part the handler refused: inserting a stack of 64 with 40 accepted
        // returns a copy of 24, and full acceptance returns EMPTY. With simulate set, the handler
        // is left unchanged.
        int inserted = insert(handler, ItemResource.of(stack), stack.getCount(), simulate);
        return inserted >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - inserted);
    }

    public static int fill(ResourceHandler<FluidResource> handler, FluidStack resource, boolean simulate) {
        // Empty stacks are checked before conversion to a FluidResource and give 0.
        return resource.isEmpty() ? 0 : insert(handler, FluidResource.of(resource), resource.getAmount(), simulate);
    }

    public static FluidStack drainAny(ResourceHandler<FluidResource> handler, int maxAmount, boolean simulate) {
        // Slots are scanned in index order, and the first non-empty slot whose fluid yields
        // anything decides the result, so one call drains a single fluid type. The extraction
        // itself is asked of the whole handler by resource, not of that slot. For example, with
        // maxAmount 100, 30 water in slot 0 and lava in slot 1, the result is 30 water.
        for (int slot = 0; slot < handler.size(); slot++) {
            var resource = handler.getResource(slot);
            if (resource.isEmpty()) {
                continue;
            }

            int drained = extract(handler, resource, maxAmount, simulate);
            if (drained > 0) {
                return resource.toStack(drained);
            }
        }
        return FluidStack.EMPTY;
    }

    public static ItemStack stack(ResourceHandler<ItemResource> handler, int slot) {
        // Reads the slot as a resource plus an int amount and joins them into one stack for
        // callers that work with stacks.
        return handler.getResource(slot).toStack(handler.getAmountAsInt(slot));
    }

    public static FluidStack fluid(ResourceHandler<FluidResource> handler, int slot) {
        return handler.getResource(slot).toStack(handler.getAmountAsInt(slot));
    }

    private Transfers() {
    }
}
