/*
 * Checks ChunkCounter.count against a real chunk of the test level. It takes a snapshot of the
 * counts, places stones and a set of skipped blocks, counts again and compares the difference with
 * the snapshot. Stones must be credited to the biome of the noise cell they lie in, including in a
 * section split between two biomes. No SKIPPED block may add to the count. Everything placed is
 * reset to air in finally.
 */
package com.zenrerel.content.asteroid.sampling;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ChunkCounterTest {
    /**
     * None of these blocks may show up in the difference, whichever section they are placed in.
     */
    private static final List<Block> SKIPPED = List.of(Blocks.BEDROCK, Blocks.WATER, Blocks.CHEST,
            Blocks.INFESTED_STONE, Blocks.NETHER_BRICKS, Blocks.MUSHROOM_STEM, Blocks.SHROOMLIGHT, Blocks.OAK_SIGN);

    /** Counts per biome and block, less the counts of {@code minus}. */
    private static Map<List<Object>, Long> diff(ChunkCounter.Counts counts, ChunkCounter.Counts minus) {
        Map<List<Object>, Long> diff = new HashMap<>();
        // Counts are keyed by the pair of biome and state. The second pass subtracts, and pairs
        // that end at zero are removed. For example, 10 before and 10 after leaves nothing.
        counts.blocks().forEach((biome, states) -> states.forEach((state, n) -> diff.merge(List.of(biome, state), n, Long::sum)));
        minus.blocks().forEach((biome, states) -> states.forEach((state, n) -> diff.merge(List.of(biome, state), -n, Long::sum)));
        diff.values().removeIf(n -> n == 0);
        return diff;
    }

    @Test
    void onlyTerrainIsCountedByTheBiomeItLiesIn() {
        var level = TestGame.level();
        // The corner is at y 256, and the mixed section starts 16 blocks up at y 272.
        BlockPos corner = new BlockPos(TestGame.region(3).getX() + 320, 256, 320);
        var chunk = level.getChunk(corner);
        var biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
        Holder<Biome> cherry = biomes.get(Biomes.CHERRY_GROVE).orElseThrow();
        Holder<Biome> plains = biomes.get(Biomes.PLAINS).orElseThrow();
        // This reads the biome of an untouched cell lower in the chunk, which credits the four
        // stones in the one-biome section at y 256.
        Holder<Biome> own = chunk.getNoiseBiome(0, 64, 0);
        var mixed = chunk.getSections()[chunk.getSectionIndex(272)];
        for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) for (int z = 0; z < 4; z++) {
            // A section has 4 × 4 × 4 noise cells of 4 blocks each, so cells with x < 2 make block
            // x 0 to 7 cherry grove and x 8 to 15 plains.
            mixed.setNoiseBiome(x, y, z, x < 2 ? cherry : plains);
        }
        var before = ChunkCounter.count(level, chunk);
        List<BlockPos> placed = new ArrayList<>();
        // Four stones in a one-biome section, three in the cherry half and two in the plains half of a mixed one.
        for (int i = 0; i < 9; i++) placed.add(i < 4 ? corner.offset(i, 0, 0) : corner.offset(i < 7 ? i - 4 : i + 4, 16, 0));
        placed.forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS));
        for (int i = 0; i < SKIPPED.size(); i++) {
            // Each skipped block is placed at y 258 and again at y 274, x = 2i, so both sections
            // and both halves of the mixed one are tried.
            for (BlockPos pos : List.of(corner.offset(i, 2, 4), corner.offset(2 * i, 18, 4))) {
                // UPDATE_CLIENTS alone sends the change to clients without the neighbour-update
                // flag.
                level.setBlock(pos, SKIPPED.get(i).defaultBlockState(), Block.UPDATE_CLIENTS);
                placed.add(pos);
            }
        }
        try {
            Map<List<Object>, Long> expected = new HashMap<>();
            expected.put(List.of(own, Blocks.STONE.defaultBlockState()), 4L);
            expected.put(List.of(cherry, Blocks.STONE.defaultBlockState()), 3L);
            expected.put(List.of(plains, Blocks.STONE.defaultBlockState()), 2L);
            // The difference leaves out the chunk's own terrain, so only the placed stones may
            // remain.
            assertEquals(expected, diff(ChunkCounter.count(level, chunk), before));
        } finally {
            placed.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS));
        }
    }
}
