// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core.particles;

/** A particle to show: its type and settings. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
