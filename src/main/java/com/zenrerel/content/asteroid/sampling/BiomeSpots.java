package com.zenrerel.content.asteroid.sampling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Finds up to N well-separated block positions for each requested biome by
 * sampling biome noise directly, without generating any chunks.
 *
 * Random columns are tried: a few fixed heights in the Overworld and Nether, or
 * island columns in the End. A position is kept when it is at least `spacing`
 * blocks away from every position already kept for that biome. At regular
 * intervals the search tightens: positions already on record are re-scanned
 * and chosen again with a smaller spacing, so a few useful spots still get found.
 *
 * The scan stops when every asked biome has its count or has gone quiet at the
 * smallest spacing, or when the probe limit is reached.
 */
public final class BiomeSpots {
    private static final int MIN_SPACING = 48;
    private static final int MAX_HITS = 20000;
    private static final int MAIN_ISLAND = 250;

    /**
     * count is the number of spots wanted per biome, spacing is the starting minimum horizontal
     * distance in blocks, range is the half-width of the square of columns probed, maxProbes caps
     * the loop, and seed fixes the probe sequence so the same settings give the same result.
     */
    public record Settings(int count, int spacing, int range, int maxProbes, long seed) {}

    /** Spots chosen per biome, the spacing each one was settled at (it never
     *  tightens below MIN_SPACING), and how many probes were taken. */
    public record Result(Map<Holder<Biome>, List<BlockPos>> spots,
                         Map<Holder<Biome>, Integer> spacing,
                         int probes) {}

    public static CompletableFuture<Result> find(ServerLevel level, boolean end,
                                                 Set<Holder<Biome>> biomes, Settings settings) {
        // The search only reads biome and density noise and runs on the background executor; the
        // future completes with the whole Result at once.
        return CompletableFuture.supplyAsync(() -> search(level, end, biomes, settings), Util.backgroundExecutor());
    }

    private static Result search(ServerLevel level, boolean end, Set<Holder<Biome>> biomes, Settings s) {
        ServerChunkCache source = level.getChunkSource();
        ChunkGenerator generator = source.getGenerator();
        Climate.Sampler sampler = source.randomState().sampler();
        BiomeSource biomeSource = generator.getBiomeSource();
        DensityFunction finalDensity = source.randomState().router().finalDensity();
        RandomSource random = RandomSource.create(s.seed());

        Map<Holder<Biome>, List<BlockPos>> hits = new HashMap<>();
        Map<Holder<Biome>, List<BlockPos>> spots = new HashMap<>();
        Set<Holder<Biome>> active = new HashSet<>(biomes);
        Map<Holder<Biome>, Integer> curSpacing = new HashMap<>();
        biomes.forEach(b -> curSpacing.put(b, s.spacing()));
        // Probe number at which each biome last gained a spot or was tightened.
        // A biome at the smallest spacing stops being searched after
        // EXHAUSTED_AFTER probes without a new spot.
        Map<Holder<Biome>, Integer> lastProgress = new HashMap<>();
        final int EXHAUSTED_AFTER = 30_000;

        int range = s.range();
        int probes = 0;
        List<Integer> yLevels = new ArrayList<>();
        while (!active.isEmpty() && probes < s.maxProbes()) {
            probes++;

            // Re-scan saved positions with a tighter spacing for each active biome.
            if (probes % (end ? 4_000 : 50_000) == 0) {
                // Iterates a copy because biomes are removed from active inside the loop.
                for (Holder<Biome> biome : List.copyOf(active)) {
                    int sp = curSpacing.get(biome);
                    List<BlockPos> saved = hits.getOrDefault(biome, List.of());
                    if (!saved.isEmpty() && sp > MIN_SPACING) {
                        // Halves but never below MIN_SPACING, e.g. 200, 100, 50, then 48.
                        sp = Math.max(MIN_SPACING, sp / 2);
                        curSpacing.put(biome, sp);
                        // Tightening counts as progress, so the quiet period restarts from this
                        // probe.
                        lastProgress.put(biome, probes);
                        // The spots list is replaced, not extended: it is re-chosen from all
                        // recorded hits in the order they were found.
                        List<BlockPos> picked = pick(saved, sp, s.count());
                        spots.put(biome, picked);
                        if (picked.size() >= s.count()) active.remove(biome);
                    }
                    // Stop once tightening can add nothing and the search has gone quiet.
                    if (curSpacing.get(biome) <= MIN_SPACING &&
                            probes - lastProgress.getOrDefault(biome, 0) > EXHAUSTED_AFTER) {
                        active.remove(biome);
                    }
                }
            }

            int x, z;
            // In the End, about half the columns come from the ±250-block square around the origin
            // and the rest from the full range.
            if (end && random.nextBoolean()) {
                x = random.nextInt(2 * MAIN_ISLAND) - MAIN_ISLAND;
                z = random.nextInt(2 * MAIN_ISLAND) - MAIN_ISLAND;
            } else {
                // Gives coordinates in [-range, range - 1]; range has to be positive.
                x = random.nextInt(2 * range) - range;
                z = random.nextInt(2 * range) - range;
            }

            yLevels.clear();
            if (end) {
                // A column without island ground still uses up a probe, so maxProbes includes
                // these misses.
                if (!hasIslandGround(finalDensity, x, z)) continue;
                yLevels.add(60);
            } else if (level.dimensionType().hasCeiling()) {
                yLevels.add(32); yLevels.add(64); yLevels.add(96);
            } else {
                yLevels.add(70); yLevels.add(130); yLevels.add(8); yLevels.add(-40);
            }

            for (int y : yLevels) {
                // QuartPos.fromBlock maps a block coordinate to its 4-block biome cell, e.g. 70
                // becomes 17.
                Holder<Biome> biome = biomeSource.getNoiseBiome(
                        QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z), sampler);
                // Only biomes still being searched are recorded; finished or never-asked biomes
                // are ignored.
                if (!active.contains(biome)) continue;
                BlockPos pos = new BlockPos(x, y, z);
                List<BlockPos> seen = hits.computeIfAbsent(biome, b -> new ArrayList<>());
                // Hits are capped at MAX_HITS per biome to bound memory and re-scan cost. A
                // position past the cap can still become a spot.
                if (seen.size() < MAX_HITS) seen.add(pos);
                List<BlockPos> picked = spots.computeIfAbsent(biome, b -> new ArrayList<>());
                // Distance is horizontal only, so the heights of one column can give a biome at
                // most one spot.
                if (farFromAll(picked, pos, curSpacing.get(biome))) {
                    picked.add(pos);
                    lastProgress.put(biome, probes);
                    if (picked.size() >= s.count()) active.remove(biome);
                }
            }
        }

        // Biomes short of their count get their recorded hits re-picked at smaller spacings.
        Map<Holder<Biome>, Integer> finalSpacing = new HashMap<>();
        for (Holder<Biome> biome : biomes) {
            int sp = curSpacing.get(biome);
            // A biome never hit starts from an empty list.
            List<BlockPos> picked = spots.getOrDefault(biome, new ArrayList<>());
            // Keeps halving until the count is met or the floor is reached, e.g. 96, 48.
            while (picked.size() < s.count() && sp > MIN_SPACING) {
                sp = Math.max(MIN_SPACING, sp / 2);
                picked = pick(hits.getOrDefault(biome, List.of()), sp, s.count());
            }
            spots.put(biome, picked);
            finalSpacing.put(biome, sp);
        }
        return new Result(spots, finalSpacing, probes);
    }

    private static boolean hasIslandGround(DensityFunction finalDensity, int x, int z) {
        // Checks y = 40, 48, 56, 64 and 72; any positive final density counts as ground.
        for (int y = 40; y <= 72; y += 8) {
            if (finalDensity.compute(new DensityFunction.SinglePointContext(x, y, z)) > 0.0) return true;
        }
        return false;
    }

    private static List<BlockPos> pick(List<BlockPos> hits, int spacing, int count) {
        List<BlockPos> picked = new ArrayList<>();
        for (BlockPos p : hits) {
            if (farFromAll(picked, p, spacing)) {
                picked.add(p);
                if (picked.size() >= count) break;
            }
        }
        return picked;
    }

    private static boolean farFromAll(List<BlockPos> picked, BlockPos pos, int spacing) {
        // Squared in long to avoid int overflow. A distance exactly equal to spacing counts as far
        // enough.
        long sq = (long) spacing * spacing;
        for (BlockPos o : picked) {
            long dx = o.getX() - pos.getX(), dz = o.getZ() - pos.getZ();
            if (dx * dx + dz * dz < sq) return false;
        }
        return true;
    }

    private BiomeSpots() {}
}
