// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

/**
 * Where blocks would schedule their delayed ticks. No block of this stand-in schedules one, so
 * the interface only carries the type through {@code updateShape}.
 */
public interface ScheduledTickAccess {
}
