/*
 * Tallies the terrain block states of one chunk by biome, leaving out every block inside a
 * structure piece that overlaps the chunk's column. count first collects those piece boxes, then
 * walks each non-empty section. When all 64 biome cells of a section agree and no box reaches the
 * section's 16-block cube, per-state counts come straight from the palette in one pass. Otherwise
 * all 4096 blocks are visited one by one, each checked for terrain, structure boxes and its own
 * biome cell. Terrain answers are cached per state in a static map shared by all calls until
 * clearCache empties it.
 */
package com.zenrerel.content.asteroid.sampling;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2BooleanOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.InfestedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Counts terrain blocks in a chunk outside structures, grouped by the biome they are in. */
public final class ChunkCounter {

    /** Terrain block counts per biome and state, and their total. */
    public record Counts(Map<Holder<Biome>, Object2LongMap<BlockState>> blocks, long total) {
        /**
         * Adds up every state count for the biome, so stone 300 and dirt 20 give 320; a biome with
         * no entry gives 0.
         */
        public long of(Holder<Biome> biome) {
            Object2LongMap<BlockState> map = blocks.get(biome);
            if (map == null) return 0L;
            long sum = 0L;
            for (long n : map.values()) sum += n;
            return sum;
        }
    }

    // Whether a state counts as terrain, cached per state.
    private static final Reference2BooleanOpenHashMap<BlockState> TERRAIN = new Reference2BooleanOpenHashMap<>();

    public static Counts count(ServerLevel level, ChunkAccess chunk) {
        List<BoundingBox> structures = structureBoxes(level, chunk);
        Map<Holder<Biome>, Object2LongMap<BlockState>> result = new HashMap<>();
        // A one-element array, because the palette lambda below must add to the total and a lambda
        // cannot assign to a captured local.
        long[] total = {0};
        BlockPos origin = chunk.getPos().getWorldPosition();

        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section.hasOnlyAir()) continue;
            // Turns the section index into the world Y of the section's lowest block; for example,
            // section Y -4 shifts to block Y -64.
            int sectionY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(i));

            Holder<Biome> only = singleBiome(section);
            if (only != null && !touches(structures, origin.getX(), sectionY, origin.getZ())) {
                // One biome for the whole section and no structure in it: the
                // blocks tally by state straight from the palette.
                Object2LongMap<BlockState> into = result.computeIfAbsent(only, b -> new Object2LongOpenHashMap<>());
                // The palette reports each distinct state once with its number of occurrences, so
                // the cost follows the palette size rather than the 4096 blocks.
                section.getStates().count((state, n) -> {
                    // Every state is judged at the chunk's corner position, and the cached answer
                    // is keyed by state alone, so later calls reuse whatever the first position
                    // gave.
                    if (isTerrain(chunk, origin, state)) {
                        into.mergeLong(state, n, Long::sum);
                        total[0] += n;
                    }
                });
            } else {
                // Mixed biomes or a structure nearby: per block.
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        for (int x = 0; x < 16; x++) {
                            BlockState state = section.getBlockState(x, y, z);
                            if (!isTerrain(chunk, origin, state)) continue;
                            if (inBox(structures, origin.getX() + x, sectionY + y, origin.getZ() + z)) continue;
                            // Biome cells are 4 blocks on each side, so shifting by 2 picks the
                            // cell; block x 13 falls in cell 3.
                            Holder<Biome> biome = section.getNoiseBiome(x >> 2, y >> 2, z >> 2);
                            result.computeIfAbsent(biome, b -> new Object2LongOpenHashMap<>()).mergeLong(state, 1, Long::sum);
                            total[0]++;
                        }
                    }
                }
            }
        }
        return new Counts(result, total[0]);
    }

    /** The biome every 4x4x4 cell of the section shares, or null when they differ. */
    private static Holder<Biome> singleBiome(LevelChunkSection section) {
        // Holders are compared by reference, so a single differing cell sends the section down the
        // per-block path.
        Holder<Biome> first = section.getNoiseBiome(0, 0, 0);
        for (int y = 0; y < 4; y++) {
            for (int z = 0; z < 4; z++) {
                for (int x = 0; x < 4; x++) {
                    if (section.getNoiseBiome(x, y, z) != first) return null;
                }
            }
        }
        return first;
    }

    private static List<BoundingBox> structureBoxes(ServerLevel level, ChunkAccess chunk) {
        List<BoundingBox> boxes = new ArrayList<>();
        // The box covers the chunk's whole column, one block above getMaxY included, so only
        // pieces crossing this column are kept.
        BoundingBox chunkBox = new BoundingBox(chunk.getPos().getMinBlockX(), level.getMinY(),
                chunk.getPos().getMinBlockZ(), chunk.getPos().getMaxBlockX(), level.getMaxY() + 1,
                chunk.getPos().getMaxBlockZ());
        // The predicate accepts every structure start referenced by this chunk.
        for (StructureStart start : level.structureManager().startsForStructure(chunk.getPos(), s -> true)) {
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().intersects(chunkBox)) boxes.add(piece.getBoundingBox());
            }
        }
        return boxes;
    }

    private static boolean touches(List<BoundingBox> boxes, int x, int y, int z) {
        for (BoundingBox box : boxes) {
            // Inclusive overlap test against the 16-block cube whose low corner is (x, y, z); a
            // box ending exactly at x still touches.
            if (box.maxX() >= x && box.minX() <= x + 15 && box.maxY() >= y && box.minY() <= y + 15
                    && box.maxZ() >= z && box.minZ() <= z + 15) return true;
        }
        return false;
    }

    private static boolean inBox(List<BoundingBox> boxes, int x, int y, int z) {
        for (BoundingBox box : boxes) if (box.isInside(x, y, z)) return true;
        return false;
    }

    /** Solid, breakable full blocks, excluding wood, leaves, mushroom blocks and similar. */
    private static boolean isTerrain(ChunkAccess chunk, BlockPos pos, BlockState state) {
        // A cached state returns at once; an unseen state is tested once below and then stored.
        if (TERRAIN.containsKey(state)) return TERRAIN.getBoolean(state);
        // Rejects air, states holding fluid, block entities, states with a negative destroy speed,
        // the listed wood, leaf, wart, mushroom and brick kinds, infested blocks, and any shape
        // that is not a full cube.
        boolean terrain = !state.isAir()
                && state.getFluidState().isEmpty()
                && !state.hasBlockEntity()
                && state.getDestroySpeed(chunk, pos) >= 0.0f
                && !state.is(BlockTags.LOGS)
                && !state.is(BlockTags.LEAVES)
                && !state.is(BlockTags.WART_BLOCKS)
                && !state.is(BlockTags.MINEABLE_WITH_AXE)
                && !state.is(Blocks.SHROOMLIGHT)
                && !state.is(Blocks.MUSHROOM_STEM)
                && !state.is(Blocks.RED_MUSHROOM_BLOCK)
                && !state.is(Blocks.BROWN_MUSHROOM_BLOCK)
                && !state.is(Blocks.NETHER_BRICKS)
                && !(state.getBlock() instanceof InfestedBlock)
                && Block.isShapeFullBlock(state.getShape(chunk, pos));
        TERRAIN.put(state, terrain);
        return terrain;
    }

    /**
     * Empties the per-state terrain cache, so every state is tested afresh on its next use.
     */
    public static void clearCache() {
        TERRAIN.clear();
    }

    private ChunkCounter() {}
}
