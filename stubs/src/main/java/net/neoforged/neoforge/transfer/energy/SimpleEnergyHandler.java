// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** A plain energy buffer with a capacity and per-call insert and extract limits; saves its amount. */
public class SimpleEnergyHandler extends SnapshotJournal<Integer> implements EnergyHandler, ValueIOSerializable {
    protected int energy;
    protected int capacity;
    protected int maxInsert;
    protected int maxExtract;

    public SimpleEnergyHandler(int capacity) {
        this(capacity, capacity, capacity, 0);
    }

    public SimpleEnergyHandler(int capacity, int maxTransfer) {
        this(capacity, maxTransfer, maxTransfer, 0);
    }

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this(capacity, maxInsert, maxExtract, 0);
    }

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract, int energy) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
        this.energy = Math.max(0, Math.min(capacity, energy));
    }

    /** Sets the stored amount outside any transaction. */
    public void set(int amount) {
        int previous = energy;
        energy = Math.max(0, Math.min(capacity, amount));
        if (previous != energy) {
            onEnergyChanged(previous);
        }
    }

    /** Called when the stored amount changed for good. */
    protected void onEnergyChanged(int previousAmount) {
    }

    @Override
    public long getAmountAsLong() {
        return energy;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        // A negative amount gives 0 in this stub, unlike NeoForge, which throws on a negative
        // amount.
        int inserted = Math.max(0, Math.min(Math.min(maxInsert, amount), capacity - energy));
        if (inserted > 0) {
            updateSnapshots(transaction);
            energy += inserted;
        }
        return inserted;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        // As in insert, a negative amount gives 0 in this stub, whereas NeoForge throws.
        int extracted = Math.max(0, Math.min(Math.min(maxExtract, amount), energy));
        if (extracted > 0) {
            updateSnapshots(transaction);
            energy -= extracted;
        }
        return extracted;
    }

    @Override
    public void serialize(ValueOutput output) {
        output.putInt("energy", energy);
    }

    @Override
    public void deserialize(ValueInput input) {
        energy = Math.max(0, Math.min(capacity, input.getIntOr("energy", 0)));
    }

    @Override
    protected Integer createSnapshot() {
        return energy;
    }

    @Override
    protected void revertToSnapshot(Integer snapshot) {
        energy = snapshot;
    }

    @Override
    protected void onRootCommit(Integer originalState) {
        if (originalState != energy) {
            onEnergyChanged(originalState);
        }
    }
}
