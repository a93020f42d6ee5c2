// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.transaction;

/** An open transaction, as handed to the handlers that take part in it. */
public interface TransactionContext {
}
