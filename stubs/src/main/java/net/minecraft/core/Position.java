// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

/** A point in the world with double coordinates. */
public interface Position {
    double x();

    double y();

    double z();
}
