package com.zenrerel.content.controller;

import com.zenrerel.content.launchpad.LaunchPadBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.Nullable;

/**
 * Map data for the scan minimap: a square band of {@code radius} chunks around {@code center}.
 * <p/>
 * {@link #scan} carries one {@link #UNSCANNED}/{@link #SCANNING}/{@link #SCANNED} byte per
 * chunk, row-major starting at {@link #minChunk()}.
 */
public record MinimapSnapshot(ChunkPos center,
                              int radius,
                              byte[] scan) {

    public static final byte UNSCANNED = 0;
    public static final byte SCANNED = 1;
    public static final byte SCANNING = 2;

    /**
     * One band edge spans the centre chunk plus radius chunks each side. For example, radius 2
     * gives 5 chunks across, which sizeInBlocks turns into 80 blocks.
     */
    public int chunksAcross() {
        return radius * 2 + 1;
    }

    public int sizeInBlocks() {
        return chunksAcross() * 16;
    }

    /** The first (northwest) chunk of the scan data. */
    public ChunkPos minChunk() {
        return new ChunkPos(center.x() - radius, center.z() - radius);
    }

    public boolean contains(ChunkPos chunk) {
        return Math.abs(chunk.x() - center.x()) <= radius
                && Math.abs(chunk.z() - center.z()) <= radius;
    }

    /** True when the other snapshot covers the same band. */
    public boolean sameArea(@Nullable MinimapSnapshot other) {
        return other != null && center.equals(other.center) && radius == other.radius;
    }

    /** The chunk's scan state byte, or {@link #UNSCANNED} outside the band. */
    public byte scanState(ChunkPos chunk) {
        // The bounds check has to come first. Without it, an outside chunk would index past the
        // array or wrap into a wrong row.
        if (!contains(chunk)) {
            return UNSCANNED;
        }
        // These offsets shift the chunk into 0..2*radius. For example, with centre x 10 and radius
        // 2, chunk x 8 maps to 0 and chunk x 12 maps to 4.
        int cx = chunk.x() - center.x() + radius;
        int cz = chunk.z() - center.z() + radius;
        return scan[cz * chunksAcross() + cx];
    }

    /**
     * Captures the pad's current state over the band: one scan byte per chunk, with the
     * scanning chunk flagged {@link #SCANNING}. Without a pad every chunk is unscanned.
     */
    public static MinimapSnapshot capture(@Nullable LaunchPadBlockEntity pad,
                                          ChunkPos center, int radius) {
        int chunks = radius * 2 + 1;
        byte[] scan = new byte[chunks * chunks];
        ChunkPos scanning = pad != null ? pad.getScanningChunk() : null;
        for (int cz = -radius; cz <= radius; cz++) {
            for (int cx = -radius; cx <= radius; cx++) {
                ChunkPos chunk = new ChunkPos(center.x() + cx, center.z() + cz);
                // This is the same row-major layout that scanState reads. For example, with radius
                // 1, offset (-1,-1) is index 0 and offset (1,1) is index 8.
                int index = (cz + radius) * chunks + cx + radius;
                // A chunk that is already scanned stays SCANNED even if it is also the current
                // scanning chunk.
                if (pad != null && pad.isChunkScanned(chunk)) {
                    scan[index] = SCANNED;
                } else {
                    // The scanning chunk may be null. Then no chunk equals it, so nothing is
                    // flagged SCANNING.
                    scan[index] = chunk.equals(scanning) ? SCANNING : UNSCANNED;
                }
            }
        }
        return new MinimapSnapshot(center, radius, scan);
    }

    /**
     * The planner's view of the band: a chunk counts as scanned when the pad holds a scan image
     * for it; the scanning chunk is flagged {@link #SCANNING}.
     */
    public static MinimapSnapshot capturePlanner(LaunchPadBlockEntity pad,
                                                 ChunkPos center, int radius) {
        int chunks = radius * 2 + 1;
        byte[] scan = new byte[chunks * chunks];
        ChunkPos scanning = pad.getScanningChunk();
        for (int cz = -radius; cz <= radius; cz++) {
            for (int cx = -radius; cx <= radius; cx++) {
                ChunkPos chunk = new ChunkPos(center.x() + cx, center.z() + cz);
                int index = (cz + radius) * chunks + cx + radius;
                // A stored scan image takes priority over the scanning flag, just as in capture.
                scan[index] = pad.getScanImages().get(chunk) != null ? SCANNED
                        : chunk.equals(scanning) ? SCANNING : UNSCANNED;
            }
        }
        return new MinimapSnapshot(center, radius, scan);
    }

    /** The chunk's surface as one packed map color byte per column, shaded by height. */
    public static byte[] captureChunk(ServerLevel level, LevelChunk chunk) {
        byte[] image = new byte[256];
        int[] heights = new int[256];
        Heightmap heightmap = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE);
        // Index i uses x = i & 15 and z = i >> 4, the same z*16+x layout as the image.
        for (int i = 0; i < heights.length; i++) {
            // getFirstAvailable is one above the surface block.
            heights[i] = heightmap.getFirstAvailable(i & 15, i >> 4) - 1;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = chunk.getPos().getMinBlockX();
        int baseZ = chunk.getPos().getMinBlockZ();
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int height = heights[z * 16 + x];
                // Row z = 0 has no north neighbour inside this chunk, so it compares with itself
                // and always gets the NORMAL shade.
                int north = z > 0 ? heights[(z - 1) * 16 + x] : height;
                // One mutable position is reused for every column of the chunk.
                pos.set(baseX + x, height, baseZ + z);
                BlockState state = chunk.getBlockState(pos);
                MapColor color = state.getMapColor(level, pos);
                // Height relative to the north neighbor decides the shade.
                MapColor.Brightness shade = height > north ? MapColor.Brightness.HIGH
                        : height < north ? MapColor.Brightness.LOW : MapColor.Brightness.NORMAL;
                image[z * 16 + x] = color.getPackedId(shade);
            }
        }
        return image;
    }
}
