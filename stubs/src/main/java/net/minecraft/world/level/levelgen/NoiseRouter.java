// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.levelgen;

/** The density functions of a generator; the stand-in has only the final density. */
public record NoiseRouter(DensityFunction finalDensity) {
}
