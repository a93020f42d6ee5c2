// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;

import org.jspecify.annotations.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** One chunk position the chunk map tracks while some ticket reaches it. */
public class ChunkHolder {
    private final ChunkPos pos;
    int ticketLevel = ChunkLevel.MAX_LEVEL + 1;
    @Nullable LevelChunk chunk;
    boolean full;

    ChunkHolder(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }

    public int getTicketLevel() { return ticketLevel; }

    /**
     * Generates the chunk up to the status, if this holder's level allows it. The stand-in's
     * generator is synchronous, so the future is already complete.
     */
    public CompletableFuture<ChunkResult<ChunkAccess>> scheduleChunkGenerationTask(ChunkStatus status, ChunkMap map) {
        if (ticketLevel > ChunkLevel.byStatus(status)) {
            return CompletableFuture.completedFuture(ChunkResult.error("Chunk " + pos + " is not loaded enough for " + status));
        }
        // Any status yields the full LevelChunk here, whereas in Minecraft a partial status gives
        // a ProtoChunk.
        return CompletableFuture.completedFuture(ChunkResult.of(map.generate(this)));
    }
}
