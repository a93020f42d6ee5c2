// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.energy;

import com.enderio.enderio.api.io.energy.EnergyIOMode;

import java.util.function.IntSupplier;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * A powered machine's energy buffer. Its capacity follows the installed capacitor (read live);
 * outside inserts and extracts follow the machine's {@link EnergyIOMode}, while {@link #set} and
 * {@link #consume} are the machine's own use, at most its max energy use per call.
 */
public class PoweredMachineEnergyStorage extends SnapshotJournal<Integer> implements EnergyHandler, ValueIOSerializable {
    private final EnergyIOMode ioMode;
    private final IntSupplier capacity;
    private final IntSupplier maxUse;
    private final Runnable onChanged;
    private int energy;

    public PoweredMachineEnergyStorage(EnergyIOMode ioMode, IntSupplier capacity, IntSupplier maxUse, Runnable onChanged) {
        this.ioMode = ioMode;
        this.capacity = capacity;
        this.maxUse = maxUse;
        this.onChanged = onChanged;
    }

    public EnergyIOMode getIOMode() {
        return ioMode;
    }

    @Override
    public long getAmountAsLong() {
        return Math.min(energy, capacity.getAsInt());
    }

    @Override
    public long getCapacityAsLong() {
        return capacity.getAsInt();
    }

    public int getAmountAsInt() {
        return (int) getAmountAsLong();
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        if (!ioMode.canInput()) return 0;
        int taken = Math.min(amount, capacity.getAsInt() - getAmountAsInt());
        if (taken <= 0) return 0;
        updateSnapshots(transaction);
        energy = getAmountAsInt() + taken;
        return taken;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        if (!ioMode.canOutput()) return 0;
        return take(amount, transaction);
    }

    /**
     * The machine uses up to {@code amount} of its energy, capped at its max energy use; returns
     * what it got. With a null transaction the use is committed at once.
     */
    public int consume(int amount, @Nullable TransactionContext transaction) {
        amount = Math.min(amount, maxUse.getAsInt());
        if (transaction != null) return take(amount, transaction);
        try (Transaction tx = Transaction.openRoot()) {
            int used = take(amount, tx);
            tx.commit();
            return used;
        }
    }

    private int take(int amount, TransactionContext transaction) {
        int used = Math.min(amount, getAmountAsInt());
        if (used <= 0) return 0;
        updateSnapshots(transaction);
        energy = getAmountAsInt() - used;
        return used;
    }

    /** Sets the stored energy, clamped to the capacity. */
    public void set(int energy) {
        int clamped = Math.max(0, Math.min(energy, capacity.getAsInt()));
        if (clamped != this.energy) {
            this.energy = clamped;
            onChanged.run();
        }
    }

    /** Drops energy above a capacity that shrank (a capacitor taken out). */
    public void clampToCapacity() {
        if (energy > capacity.getAsInt()) set(capacity.getAsInt());
    }

    public EnergyStorageInfo info() {
        return new EnergyStorageInfo(getAmountAsInt(), (int) getCapacityAsLong());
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
        if (originalState != energy) onChanged.run();
    }

    @Override
    public void serialize(ValueOutput output) {
        output.putInt("Energy", energy);
    }

    @Override
    public void deserialize(ValueInput input) {
        energy = input.getIntOr("Energy", 0);
    }
}
