// Stand-in for Brigadier, which cannot be had here: only what this mod calls.
package com.mojang.brigadier.tree;

/** The root of the command tree. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String toString() {
        return "<root>";
    }
}
