// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.io;

import com.enderio.enderio.api.io.IOMode;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** A machine's own pushing to and pulling from a neighbour, by the side's I/O mode. */
public final class TransferUtil {
    /** Most items moved per call, as one stack. */
    public static final int ITEMS_PER_MOVE = 64;
    /** Most fluid moved per call, in mB. */
    public static final int FLUID_PER_MOVE = 1000;

    public static void distributeItems(IOMode mode, ResourceHandler<ItemResource> self, ResourceHandler<ItemResource> other) {
        distribute(mode, self, other, ITEMS_PER_MOVE);
    }

    public static void distributeFluids(IOMode mode, ResourceHandler<FluidResource> self, ResourceHandler<FluidResource> other) {
        distribute(mode, self, other, FLUID_PER_MOVE);
    }

    private static <T extends Resource> void distribute(IOMode mode, ResourceHandler<T> self, ResourceHandler<T> other, int limit) {
        if (mode.canPush()) move(self, other, limit);
        if (mode.canPull()) move(other, self, limit);
    }

    /** Moves up to {@code limit} units from {@code from} to {@code to}, slot by slot; returns how much moved. */
    public static <T extends Resource> int move(ResourceHandler<T> from, ResourceHandler<T> to, int limit) {
        int moved = 0;
        for (int i = 0; i < from.size() && moved < limit; i++) {
            T resource = from.getResource(i);
            if (resource.isEmpty()) continue;
            int wanted = (int) Math.min(limit - moved, from.getAmountAsLong(i));
            int accepted;
            // First find out how much both sides agree on, then move exactly that.
            try (Transaction probe = Transaction.openRoot()) {
                int taken = from.extract(i, resource, wanted, probe);
                accepted = taken <= 0 ? 0 : to.insert(resource, taken, probe);
            }
            if (accepted <= 0) continue;
            try (Transaction tx = Transaction.openRoot()) {
                int taken = from.extract(i, resource, accepted, tx);
                int put = to.insert(resource, taken, tx);
                if (taken == put) {
                    tx.commit();
                    moved += put;
                }
            }
        }
        return moved;
    }

    private TransferUtil() {
    }
}
