// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world;

/** The hand a player uses. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
