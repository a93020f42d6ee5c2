// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of state that takes part in transactions by snapshots: before each change inside a
 * transaction it calls {@link #updateSnapshots}; an aborted transaction reverts it to the snapshot
 * taken at its depth, a committed nested one hands that snapshot to its parent.
 *
 * @param <T> the snapshot type
 */
public abstract class SnapshotJournal<T> {
    /** The snapshot taken at each depth, or null where none was taken. */
    private final List<T> snapshots = new ArrayList<>();
    /** The state before the root transaction's first change, for {@link #onRootCommit}. */
    private T original;
    private boolean hasOriginal;

    /** A snapshot of the current state. */
    protected abstract T createSnapshot();

    /** Puts the state back to the snapshot. */
    protected abstract void revertToSnapshot(T snapshot);

    /** Called once a root transaction that changed this state has committed, with the state before. */
    protected void onRootCommit(T originalState) {
    }

    /** Records the current state in the transaction, once per transaction depth. */
    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        int depth = tx.depth();
        while (snapshots.size() <= depth) {
            snapshots.add(null);
        }
        if (snapshots.get(depth) == null) {
            T snapshot = createSnapshot();
            snapshots.set(depth, snapshot);
            tx.addJournal(this);
            if (!hasOriginal) {
                original = snapshot;
                hasOriginal = true;
            }
            tx.addRootCommit(this);
        }
    }

    void committed(Transaction tx) {
        int depth = tx.depth();
        T snapshot = snapshots.set(depth, null);
        if (depth > 0 && snapshots.get(depth - 1) == null) {
            // The parent had no snapshot yet: this one is the state before the parent's changes.
            snapshots.set(depth - 1, snapshot);
            tx.parent().addJournal(this);
        }
    }

    void aborted(Transaction tx) {
        revertToSnapshot(snapshots.set(tx.depth(), null));
    }

    void rootClosed(boolean committed) {
        if (hasOriginal) {
            T before = original;
            hasOriginal = false;
            original = null;
            if (committed) {
                onRootCommit(before);
            }
        }
    }
}
