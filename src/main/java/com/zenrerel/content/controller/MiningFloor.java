package com.zenrerel.content.controller;

import java.util.Arrays;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * One chunk's stop floors, one per column. A depth mode other than {@link DepthMode#SURFACE}
 * fills them with the fixed floor at once; {@link DepthMode#SURFACE} computes them from the
 * worldgen heightmap a step at a time, resuming at {@link #computed}.
 */
final class MiningFloor {

    /** Column heights computed per step. */
    private static final int COLUMNS_PER_TICK = 64;

    private final ChunkPos chunk;
    private final DepthMode mode;
    private final int fixedFloor;
    private final int[] floors = new int[256];
    private int computed;
    /**
     * Under SURFACE mode this stays at MAX_VALUE until the first column is computed.
     */
    private int lowest = Integer.MAX_VALUE;

    MiningFloor(ServerLevel level, ChunkPos chunk, DepthMode mode, int fixedFloor) {
        this.chunk = chunk;
        this.mode = mode;
        this.fixedFloor = fixedFloor;
        // Fixed modes finish immediately. Setting computed to 256 makes compute return true on its
        // first call.
        if (mode != DepthMode.SURFACE) {
            Arrays.fill(floors, fixedFloor);
            lowest = floors[0];
            computed = floors.length;
        }
    }

    /** True when this floor was computed for exactly these parameters. */
    boolean matches(ChunkPos chunk, DepthMode mode, int fixedFloor) {
        return this.chunk.equals(chunk) && this.mode == mode && this.fixedFloor == fixedFloor;
    }

    /**
     * Computes at most {@link #COLUMNS_PER_TICK} columns from the ocean-floor worldgen
     * heightmap, never below the fixed floor; true once the floors are complete.
     */
    boolean compute(ServerLevel level) {
        if (computed >= floors.length) return true;
        ServerChunkCache source = level.getChunkSource();
        // At 64 columns per call, a full chunk of 256 columns takes four calls.
        int end = Math.min(floors.length, computed + COLUMNS_PER_TICK);
        while (computed < end) {
            int floor = source.getGenerator().getBaseHeight(
                    this.chunk.getBlockX(computed & 15), this.chunk.getBlockZ(computed >> 4),
                    Heightmap.Types.OCEAN_FLOOR_WG, level, source.randomState());
            // Clamping keeps every stop floor at or above the fixed floor.
            floors[computed] = Math.max(fixedFloor, floor);
            lowest = Math.min(lowest, floors[computed]);
            computed++;
        }
        return computed >= floors.length;
    }

    /**
     * Index runs 0..255 in z*16+x order. Entries not yet computed still hold 0.
     */
    int at(int index) {
        return floors[index];
    }

    /** The lowest floor computed so far, tracked incrementally. */
    int lowest() {
        return lowest;
    }
}
