// Stand-in for Brigadier, which cannot be had here: only what this mod calls.
package com.mojang.brigadier;

/** Read access to a command line and a cursor in it. */
public interface ImmutableStringReader {
    String getString();

    int getCursor();

    default boolean canRead() {
        return getCursor() < getString().length();
    }
}
