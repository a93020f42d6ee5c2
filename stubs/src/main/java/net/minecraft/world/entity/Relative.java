// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.entity;

/** Which teleport coordinates are offsets from the current ones rather than absolute. */
public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
