// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * Ticket levels: 33 and below a chunk is loaded (full), 32 and below its block entities tick,
 * 31 and below its entities tick. Above 33, up to {@link #MAX_LEVEL}, a chunk may be generated
 * to a partial status, one status less per level.
 */
public final class ChunkLevel {
    public static final int FULL_CHUNK_LEVEL = 33;
    public static final int BLOCK_TICKING_LEVEL = 32;
    public static final int MAX_LEVEL = FULL_CHUNK_LEVEL + ChunkStatus.maxDistance();

    /** The highest level at which a chunk may reach the status. */
    public static int byStatus(ChunkStatus status) {
        return FULL_CHUNK_LEVEL + ChunkStatus.FULL.getIndex() - status.getIndex();
    }

    public static boolean isFull(int level) { return level <= FULL_CHUNK_LEVEL; }

    public static boolean isBlockTicking(int level) { return level <= BLOCK_TICKING_LEVEL; }

    private ChunkLevel() {}
}
