// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.biome;

/** Climate sampling. The stand-in's biome sources lay biomes on a grid keyed by the seed. */
public final class Climate {
    /** What a biome source samples with: here, the world seed. */
    public record Sampler(long seed) {
    }

    private Climate() {}
}
