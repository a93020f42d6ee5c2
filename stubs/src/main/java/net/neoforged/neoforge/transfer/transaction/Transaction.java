// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A transaction: changes journaled in it are kept when it is committed and rolled back when it is
 * closed without a commit. Transactions nest; a nested commit hands its changes to its parent, so
 * they are only final once the root commits. Transactions are per thread.
 */
public final class Transaction implements AutoCloseable, TransactionContext {
    private static final ThreadLocal<List<Transaction>> STACK = ThreadLocal.withInitial(ArrayList::new);

    private final List<Transaction> stack;
    private final int depth;
    /** The journals that hold a snapshot at this depth, in order. */
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    /** Shared by a root and its nested transactions: the journals to tell once the root has committed. */
    private final List<SnapshotJournal<?>> rootCommits;
    private boolean closed;

    private Transaction(List<Transaction> stack, int depth, List<SnapshotJournal<?>> rootCommits) {
        this.stack = stack;
        this.depth = depth;
        this.rootCommits = rootCommits;
    }

    /** Opens a root transaction; none may be open on this thread. */
    public static Transaction openRoot() {
        return open(null);
    }

    /** Opens a transaction nested in the given one (which must be the innermost open one), or a root. */
    public static Transaction open(@Nullable TransactionContext parent) {
        List<Transaction> stack = STACK.get();
        if (parent == null) {
            if (!stack.isEmpty()) {
                throw new IllegalStateException("A transaction is already open on this thread");
            }
            Transaction root = new Transaction(stack, 0, new ArrayList<>());
            stack.add(root);
            return root;
        }
        Transaction outer = (Transaction) parent;
        if (outer.closed || stack.isEmpty() || stack.getLast() != outer) {
            throw new IllegalStateException("The parent is not the innermost open transaction");
        }
        Transaction nested = new Transaction(stack, outer.depth + 1, outer.rootCommits);
        stack.add(nested);
        return nested;
    }

    int depth() {
        return depth;
    }

    void addJournal(SnapshotJournal<?> journal) {
        journals.add(journal);
    }

    void addRootCommit(SnapshotJournal<?> journal) {
        if (!rootCommits.contains(journal)) {
            rootCommits.add(journal);
        }
    }

    /** The transaction a nested commit hands its snapshots to. */
    Transaction parent() {
        return stack.get(depth - 1);
    }

    /** Keeps the changes made in this transaction and closes it. */
    public void commit() {
        end(true);
    }

    /** Closes this transaction, rolling its changes back unless it was committed. */
    @Override
    public void close() {
        if (!closed) {
            end(false);
        }
    }

    private void end(boolean commit) {
        if (closed) {
            throw new IllegalStateException("The transaction is already closed");
        }
        if (stack.getLast() != this) {
            throw new IllegalStateException("A nested transaction is still open");
        }
        closed = true;
        if (commit) {
            for (SnapshotJournal<?> journal : journals) {
                journal.committed(this);
            }
        } else {
            for (int i = journals.size() - 1; i >= 0; i--) {
                journals.get(i).aborted(this);
            }
        }
        stack.removeLast();
        if (depth == 0) {
            // Told after the root has closed, so a journal may open a new root from its callback.
            for (SnapshotJournal<?> journal : rootCommits) {
                journal.rootClosed(commit);
            }
        }
    }
}
