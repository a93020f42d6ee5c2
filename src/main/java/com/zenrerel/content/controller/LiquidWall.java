/*
 * Drains liquid from the chunk being mined and walls off liquid at its border, working only on
 * chunks that are already loaded. drainNeighbours clears liquid next to a mined block inside the
 * mining chunk and passes each cleared block to sealEdge. sealEdge deletes liquid leaking in from
 * other queued chunks and asks the Placer to wall anything else that needsWall. top and setPos
 * walk the 68-column ring one block outside the chunk, and the Placer decides through mayDelete
 * and placeWall what is actually removed or built.
 */
package com.zenrerel.content.controller;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps liquids out of the chunk being mined.
 *
 * <p>The wall is a ring of columns one block outside the chunk. Liquid inside
 * the mined chunk is drained, and liquid at its edges is walled off.
 */
public final class LiquidWall {

    private static final Direction[] DIRECTIONS = Direction.values();

    public static final Block WALL_BLOCK = Blocks.DEEPSLATE_TILES;

    /** 18 north + 18 south + 16 west + 16 east, the corners counted once. */
    public static final int COLUMNS = 68;

    private LiquidWall() {}

    /** Sets pos to a column of the ring around a chunk. Column 0 is the north-west corner. */
    public static void setPos(BlockPos.MutableBlockPos pos, ChunkPos ring, int column, int y) {
        int minX = ring.getMinBlockX() - 1;
        int minZ = ring.getMinBlockZ() - 1;
        // Example: column 20 falls in the south row at x = minX + 2, z = minZ + 17, and column 40
        // is on the west side at z = minZ + 5, skipping the corner already counted in the north
        // row.
        if (column < 18) {
            pos.set(minX + column, y, minZ);
        } else if (column < 36) {
            pos.set(minX + column - 18, y, minZ + 17);
        } else if (column < 52) {
            pos.set(minX, y, minZ + 1 + column - 36);
        } else {
            pos.set(minX + 17, y, minZ + 1 + column - 52);
        }
    }

    /** The ring's highest column top, or Integer.MIN_VALUE when a ring chunk is not loaded. */
    public static int top(ServerLevel level, ChunkPos ring, ChunkQueue queue) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Starting at the level's minimum means a ring lying entirely in queued chunks yields
        // getMinY.
        int top = level.getMinY();
        for (int i = 0; i < COLUMNS; i++) {
            setPos(pos, ring, i, 0);
            LevelChunk chunk = loadedChunk(level, pos);
            if (chunk == null) {
                // One unloaded column aborts the whole scan, so callers must treat
                // Integer.MIN_VALUE as unknown rather than as a height.
                return Integer.MIN_VALUE;
            }
            // Columns in queued chunks don't count
            if (!queue.containsBlock(pos)) {
                top = Math.max(top, columnTop(chunk, pos));
            }
        }
        return top;
    }

    public static int columnTop(LevelChunk chunk, BlockPos pos) {
        // The & 15 turns world coordinates into chunk-local ones, negatives included: x = -1 gives
        // 15.
        return chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX() & 15, pos.getZ() & 15);
    }

    public static boolean needsWall(ServerLevel level, ChunkQueue queue, BlockPos pos, BlockState state) {
        // Blocks the quarry could not replace are never walled, even with liquid beside them.
        if (!canWall(level, pos, state)) {
            return false;
        }
        if (MiningRules.hasLiquid(state)) {
            return true;
        }
        // A solid, motion-blocking block already holds the liquid back.
        if (state.blocksMotion()) {
            return false;
        }

        BlockPos.MutableBlockPos neighbour = new BlockPos.MutableBlockPos();
        for (Direction direction : DIRECTIONS) {
            // Liquid below cannot flow up into this block, so it is not checked.
            if (direction == Direction.DOWN) {
                continue;
            }
            neighbour.setWithOffset(pos, direction);
            // Liquid beside it in a queued chunk doesn't count
            if (direction == Direction.UP || !queue.containsBlock(neighbour)) {
                if (MiningRules.hasLiquid(level.getBlockState(neighbour))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean canWall(ServerLevel level, BlockPos pos, BlockState state) {
        return state.isAir() || MiningRules.isLiquid(state) || MiningRules.canMine(level, pos, state);
    }

    public static void sealEdge(ServerLevel level, ChunkQueue queue, ChunkPos mining, BlockPos pos, Placer placer) {
        int localX = pos.getX() & 15;
        int localZ = pos.getZ() & 15;
        // Only blocks in the chunk's outermost columns can touch another chunk: local (0, 7) goes
        // on, local (3, 7) returns here.
        if (localX != 0 && localX != 15 && localZ != 0 && localZ != 15) {
            return;
        }

        BlockPos.MutableBlockPos neighbour = new BlockPos.MutableBlockPos();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            neighbour.setWithOffset(pos, direction);
            // Unloaded neighbours are skipped, so sealing works only on chunks that are already
            // loaded.
            if (isInChunk(neighbour, mining) || loadedChunk(level, neighbour) == null) {
                continue;
            }
            BlockState state = level.getBlockState(neighbour);
            if (queue.containsBlock(neighbour)) {
                if (MiningRules.isLiquid(state) && placer.mayDelete(neighbour, state)) {
                    // Clients are told, but neighbours get no shape updates.
                    level.setBlock(neighbour, Blocks.AIR.defaultBlockState(), MiningRules.SILENT);
                }
            } else if (needsWall(level, queue, neighbour, state)) {
                // The copy is needed because neighbour is reused for the next direction.
                placer.placeWall(neighbour.immutable(), state);
            }
        }
    }

    public static int drainNeighbours(ServerLevel level, ChunkQueue queue, ChunkPos mining,
            BlockPos pos, int floor, Placer placer) {
        int drained = 0;
        BlockPos.MutableBlockPos neighbour = new BlockPos.MutableBlockPos();
        for (Direction direction : DIRECTIONS) {
            neighbour.setWithOffset(pos, direction);
            // Only blocks below or beside pos, inside the mining chunk and at or above the floor,
            // are drained; each drained block is sealed straight away so liquid outside cannot
            // refill it.
            if (direction == Direction.UP || !isInChunk(neighbour, mining) || neighbour.getY() < floor) {
                continue;
            }
            BlockState state = level.getBlockState(neighbour);
            if (MiningRules.isLiquid(state) && placer.mayDelete(neighbour, state)) {
                level.setBlock(neighbour, Blocks.AIR.defaultBlockState(), MiningRules.SILENT);
                sealEdge(level, queue, mining, neighbour, placer);
                drained++;
            }
        }
        return drained;
    }

    public static boolean isInChunk(BlockPos pos, @Nullable ChunkPos chunk) {
        return chunk != null
                && SectionPos.blockToSectionCoord(pos.getX()) == chunk.x()
                && SectionPos.blockToSectionCoord(pos.getZ()) == chunk.z();
    }

    @Nullable
    public static LevelChunk loadedChunk(ServerLevel level, BlockPos pos) {
        return level.getChunkSource().getChunkNow(
                SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getZ()));
    }

    /**
     * Callback through which the caller decides what may be deleted and how a wall goes in;
     * placeWall receives the state the wall replaces.
     */
    public interface Placer {
        void placeWall(BlockPos pos, BlockState originalState);

        boolean mayDelete(BlockPos pos, BlockState state);
    }
}
