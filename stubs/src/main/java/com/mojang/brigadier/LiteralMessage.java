// Stand-in for Brigadier, which cannot be had here: only what this mod calls.
package com.mojang.brigadier;

/** A plain text message. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
