// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block;

/** Ids of level events (sounds and particles played at a position). */
public final class LevelEvent {
    public static final int PARTICLES_DESTROY_BLOCK = 2001;

    private LevelEvent() {}
}
