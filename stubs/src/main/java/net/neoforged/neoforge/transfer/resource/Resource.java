// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.resource;

/** Something a handler can hold: an item or a fluid variant, without an amount. */
public interface Resource {
    /** Whether this is the empty resource of its kind. */
    boolean isEmpty();
}
