// Stand-in for Brigadier, which cannot be had here: only what this mod calls.
package com.mojang.brigadier;

/** A text for command feedback. */
public interface Message {
    String getString();
}
