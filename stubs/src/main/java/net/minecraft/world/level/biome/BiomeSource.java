// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;

/**
 * Picks a biome for each 4x4x4 cell: a coarse grid of square cells, each given one biome of the
 * list by a hash of the cell and the seed. A biome may be pinned to a square around the origin
 * (the End's main island).
 */
public class BiomeSource {
    /** Cell size in quarts (4 blocks): 64 quarts are 256 blocks. */
    private static final int CELL = 64;
    private final List<Holder<Biome>> biomes;
    private final Holder<Biome> centre;
    private final int centreRadius;

    public BiomeSource(List<Holder<Biome>> biomes, Holder<Biome> centre, int centreRadiusQuarts) {
        this.biomes = List.copyOf(biomes);
        this.centre = centre;
        this.centreRadius = centreRadiusQuarts;
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        if (Math.abs(quartX) < centreRadius && Math.abs(quartZ) < centreRadius) return centre;
        if (biomes.isEmpty()) return centre;
        long cellX = Math.floorDiv(quartX, CELL);
        long cellZ = Math.floorDiv(quartZ, CELL);
        // Minecraft's biome sources read climate noise through the sampler; here only a seed is
        // read and hashed with the cell.
        long h = sampler.seed() ^ cellX * 0x9E3779B97F4A7C15L ^ cellZ * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return biomes.get((int) Math.floorMod(h, (long) biomes.size()));
    }
}
