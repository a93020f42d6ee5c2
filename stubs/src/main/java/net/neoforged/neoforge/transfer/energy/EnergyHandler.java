// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Storage of energy; changes happen inside a transaction. */
public interface EnergyHandler {
    long getAmountAsLong();

    default int getAmountAsInt() {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong());
    }

    long getCapacityAsLong();

    default int getCapacityAsInt() {
        return (int) Math.min(Integer.MAX_VALUE, getCapacityAsLong());
    }

    /** Inserts up to {@code amount}; returns how much went in. */
    int insert(int amount, TransactionContext transaction);

    /** Extracts up to {@code amount}; returns how much came out. */
    int extract(int amount, TransactionContext transaction);
}
