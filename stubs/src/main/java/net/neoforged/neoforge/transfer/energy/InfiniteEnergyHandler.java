// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** An endless source and sink of energy. */
public final class InfiniteEnergyHandler implements EnergyHandler {
    public static final InfiniteEnergyHandler INSTANCE = new InfiniteEnergyHandler();

    private InfiniteEnergyHandler() {
    }

    @Override
    public long getAmountAsLong() {
        return Long.MAX_VALUE;
    }

    @Override
    public long getCapacityAsLong() {
        return Long.MAX_VALUE;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        return Math.max(0, amount);
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        return Math.max(0, amount);
    }
}
