package com.zenrerel.content.asteroid;

import com.zenrerel.content.asteroid.sampling.BiomeSampling;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;

/**
 * Block composition of an asteroid, built from its biome's sampled block counts (see
 * {@link BiomeSampling}) and cached per biome.
 */
public final class AsteroidComposition {
    /**
     * A concurrent map lets callers on different threads share it. of() checks and puts without a
     * lock, so two callers may both build a biome, and the last put stays.
     */
    private static final Map<Identifier, AsteroidComposition> CACHE = new ConcurrentHashMap<>();

    /* Average blocks per vein: ores stay small, other blocks grow larger, and non-ore blocks
     * with a large share grow largest. */
    private static final double ORE_VEIN = 6.0;
    private static final double ROCK_VEIN = 24.0;
    private static final double HOST_VEIN = 48.0;
    /* Non-ore blocks at or above this share get the largest veins. */
    private static final double HOST_SHARE = 0.10;

    /* Common rock; any other non-ore block counts as host. */
    private static final Set<Block> COMMON_ROCK = Set.of(
            Blocks.STONE,
            Blocks.DEEPSLATE,
            Blocks.GRANITE,
            Blocks.DIORITE,
            Blocks.ANDESITE,
            Blocks.TUFF,
            Blocks.GRAVEL,
            Blocks.DIRT,
            Blocks.COBBLESTONE,
            Blocks.COBBLED_DEEPSLATE);

    /**
     * @param share fraction of the sampled blocks; shares sum to 1 within a composition
     * @param ore whether the block is tagged as an ore
     * @param vein average blocks per placed vein
     * @param host neither an ore nor common rock
     */
    public record Part(BlockState state, double share, boolean ore, double vein, boolean host) {}

    /** What one vein placement yields: which block, and how many of it. */
    public record Vein(BlockState state, int length) {}

    private final List<Part> parts;
    /* Prefix sums of share/vein, so that once vein lengths are applied each block's volume
     * matches its share. */
    private final double[] cumulative;

    private AsteroidComposition(List<Part> parts) {
        this.parts = List.copyOf(parts);
        cumulative = new double[parts.size()];
        double sum = 0;
        for (int i = 0; i < parts.size(); i++) {
            // Each weight is share divided by vein, so that drawing veins by weight times mean
            // length gives volume in proportion to share. For example, ore at share 0.02 with vein
            // 6 weighs 0.0033, and stone at 0.6 with vein 48 weighs 0.0125.
            sum += parts.get(i).share() / parts.get(i).vein();
            cumulative[i] = sum;
        }
    }

    public List<Part> parts() {
        return parts;
    }

    /**
     * Draws the next vein: its block and length. The integer length rounds probabilistically so
     * the fractional part of the average vein size is kept.
     */
    public Vein nextVein(RandomSource random) {
        // The draw falls in [0, last sum). An exact hit on a boundary belongs to the next part,
        // and a miss's insertion point is the first sum above the draw. The clamp keeps rounding
        // at the top end on the last part.
        double draw = random.nextDouble() * cumulative[cumulative.length - 1];
        int index = Arrays.binarySearch(cumulative, draw);
        index = Math.min(index >= 0 ? index + 1 : -index - 1, parts.size() - 1);
        var part = parts.get(index);
        // The fraction is kept on average: a vein of 6.4 gives 7 with probability 0.4, else 6. The
        // current vein constants are whole, so they always give their exact size.
        int length = (int) part.vein();
        if (random.nextDouble() < part.vein() - length) {
            length++;
        }
        // Every vein yields at least one block.
        return new Vein(part.state(), Math.max(1, length));
    }

    /** Null for biomes without a usable sample. */
    public static @Nullable AsteroidComposition of(MinecraftServer server, Identifier biome) {
        var cached = CACHE.get(biome);
        if (cached != null) {
            return cached;
        }
        // Neither a missing sample nor a failed build is cached, so the next call tries again.
        var counts = BiomeSampling.counts(server, biome);
        if (counts == null) {
            return null;
        }
        var built = build(counts);
        if (built != null) {
            CACHE.put(biome, built);
        }
        return built;
    }

    /** Forget a biome's cached composition so it is built again. */
    public static void invalidate(Identifier biome) {
        CACHE.remove(biome);
    }

    public static void clearCache() {
        CACHE.clear();
    }

    /**
     * Only ids found in the block registry, air left out, count toward the total and become parts,
     * so neither unknown ids nor air dilutes the shares.
     */
    private static boolean isPart(Identifier id) {
        return BuiltInRegistries.BLOCK.containsKey(id) && BuiltInRegistries.BLOCK.getValue(id) != Blocks.AIR;
    }

    private static @Nullable AsteroidComposition build(Object2LongMap<Identifier> counts) {
        long total = 0;
        for (var entry : counts.object2LongEntrySet()) {
            if (isPart(entry.getKey())) {
                total += entry.getLongValue();
            }
        }
        if (total <= 0) {
            return null;
        }
        var parts = new ArrayList<Part>();
        for (var entry : counts.object2LongEntrySet()) {
            if (entry.getLongValue() <= 0 || !isPart(entry.getKey())) {
                continue;
            }
            var block = BuiltInRegistries.BLOCK.getValue(entry.getKey());
            var state = block.defaultBlockState();
            double share = (double) entry.getLongValue() / total;
            boolean ore = state.is(Tags.Blocks.ORES);
            // Vein size goes by share but the host flag goes by the rock list. So stone at a 0.25
            // share gets 48-block veins yet is not host.
            double vein = ore ? ORE_VEIN : share >= HOST_SHARE ? HOST_VEIN : ROCK_VEIN;
            parts.add(new Part(state, share, ore, vein, !ore && !COMMON_ROCK.contains(block)));
        }
        if (parts.isEmpty()) {
            return null;
        }
        // Largest shares come first in parts() and in the sum table. The binary search does not
        // need this order, since every weight is positive and the sums always rise.
        parts.sort(Comparator.comparingDouble(Part::share).reversed());
        return new AsteroidComposition(parts);
    }
}
