// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage;

import com.enderio.core.common.storage.layout.SlotTemplate;
import com.enderio.core.common.storage.layout.StorageLayout;
import com.enderio.core.common.storage.slot.ResourceSlotId;

import java.util.Arrays;

import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Slots of one resource kind laid out by a {@link StorageLayout}. Inserts and extracts are
 * transactional (rolled back when the transaction is not committed); the slot filter and capacity
 * always apply, while the access rules only bind the GUI and outside views.
 */
public abstract class ResourceStorage<R extends Resource> extends SnapshotJournal<ResourceStorage.Contents>
        implements ResourceHandler<R>, ValueIOSerializable {
    /** A copy of every slot, kept to roll back a transaction. */
    public record Contents(Object[] resources, int[] amounts) {
    }

    protected final StorageLayout<R> layout;
    private final Object[] resources;
    private final int[] amounts;

    protected ResourceStorage(StorageLayout<R> layout) {
        this.layout = layout;
        this.resources = new Object[layout.size()];
        this.amounts = new int[layout.size()];
        Arrays.fill(resources, emptyResource());
    }

    protected abstract R emptyResource();

    /** The most of {@code resource} one slot of {@code capacity} holds (items cap at their stack size). */
    protected int limit(R resource, int capacity) {
        return capacity;
    }

    /** Called after a slot changed, with what it held before. */
    protected void onChanged(int index, R previousResource, int previousAmount) {
    }

    public SlotTemplate<R> template(int index) {
        return layout.template(index);
    }

    public int indexOf(ResourceSlotId<?> slot) {
        return layout.indexOf(slot);
    }

    protected int index(ResourceSlotId<R> slot) {
        int index = layout.indexOf(slot);
        if (index < 0) throw new IllegalArgumentException("No such slot in this storage: " + slot);
        return index;
    }

    @Override
    public int size() {
        return amounts.length;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R getResource(int index) {
        return amounts[index] > 0 ? (R) resources[index] : emptyResource();
    }

    @Override
    public long getAmountAsLong(int index) {
        return amounts[index];
    }

    @Override
    public long getCapacityAsLong(int index, R resource) {
        return limit(resource, template(index).capacity());
    }

    @Override
    public boolean isValid(int index, R resource) {
        return !resource.isEmpty() && template(index).filter().test(index, resource);
    }

    @Override
    public int insert(int index, R resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || !isValid(index, resource)) return 0;
        R held = getResource(index);
        if (!held.isEmpty() && !held.equals(resource)) return 0;
        int moved = Math.min(amount, limit(resource, template(index).capacity()) - amounts[index]);
        if (moved <= 0) return 0;
        updateSnapshots(transaction);
        resources[index] = resource;
        amounts[index] += moved;
        return moved;
    }

    @Override
    public int extract(int index, R resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || resource.isEmpty() || !getResource(index).equals(resource)) return 0;
        int moved = Math.min(amount, amounts[index]);
        if (moved <= 0) return 0;
        updateSnapshots(transaction);
        amounts[index] -= moved;
        if (amounts[index] == 0) resources[index] = emptyResource();
        return moved;
    }

    /** Puts exactly this content into the slot, outside any transaction. */
    public void set(int index, R resource, int amount) {
        R previous = getResource(index);
        int previousAmount = amounts[index];
        boolean empty = resource.isEmpty() || amount <= 0;
        resources[index] = empty ? emptyResource() : resource;
        amounts[index] = empty ? 0 : amount;
        if (!previous.equals(getResource(index)) || previousAmount != amounts[index]) {
            onChanged(index, previous, previousAmount);
        }
    }

    // Slot-id forms of the above.

    public R getResource(ResourceSlotId<R> slot) {
        return getResource(index(slot));
    }

    public int getAmountAsInt(ResourceSlotId<R> slot) {
        return amounts[index(slot)];
    }

    public int getCapacityAsInt(ResourceSlotId<R> slot, R resource) {
        return (int) getCapacityAsLong(index(slot), resource);
    }

    public boolean isValid(ResourceSlotId<R> slot, R resource) {
        return isValid(index(slot), resource);
    }

    public int insert(ResourceSlotId<R> slot, R resource, int amount, TransactionContext transaction) {
        return insert(index(slot), resource, amount, transaction);
    }

    public int extract(ResourceSlotId<R> slot, R resource, int amount, TransactionContext transaction) {
        return extract(index(slot), resource, amount, transaction);
    }

    public void set(ResourceSlotId<R> slot, R resource, int amount) {
        set(index(slot), resource, amount);
    }

    @Override
    protected Contents createSnapshot() {
        return new Contents(resources.clone(), amounts.clone());
    }

    @Override
    protected void revertToSnapshot(Contents snapshot) {
        System.arraycopy(snapshot.resources(), 0, resources, 0, resources.length);
        System.arraycopy(snapshot.amounts(), 0, amounts, 0, amounts.length);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onRootCommit(Contents original) {
        for (int i = 0; i < amounts.length; i++) {
            R before = original.amounts()[i] > 0 ? (R) original.resources()[i] : emptyResource();
            if (original.amounts()[i] != amounts[i] || !before.equals(getResource(i))) {
                onChanged(i, before, original.amounts()[i]);
            }
        }
    }
}
