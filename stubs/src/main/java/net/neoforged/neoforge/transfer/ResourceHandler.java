// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Indexed storage of resources (items, fluids) with amounts. Changes happen inside a transaction
 * and are only kept once it commits.
 */
public interface ResourceHandler<T extends Resource> {
    /** How many indices this handler has. */
    int size();

    /** The resource at the index, or the empty resource. */
    T getResource(int index);

    long getAmountAsLong(int index);

    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    /** How much of the resource the index could hold in total. */
    long getCapacityAsLong(int index, T resource);

    default int getCapacityAsInt(int index, T resource) {
        return (int) Math.min(Integer.MAX_VALUE, getCapacityAsLong(index, resource));
    }

    /** Whether the resource may be put at the index at all. */
    boolean isValid(int index, T resource);

    /** Inserts up to {@code amount} at the index; returns how much went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Extracts up to {@code amount} of the resource from the index; returns how much came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Inserts into the indices in order until all went in. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        int inserted = 0;
        for (int i = 0; i < size() && inserted < amount; i++) {
            inserted += insert(i, resource, amount - inserted, transaction);
        }
        return inserted;
    }

    /** Extracts from the indices in order until all came out. */
    default int extract(T resource, int amount, TransactionContext transaction) {
        int extracted = 0;
        for (int i = 0; i < size() && extracted < amount; i++) {
            extracted += extract(i, resource, amount - extracted, transaction);
        }
        return extracted;
    }
}
