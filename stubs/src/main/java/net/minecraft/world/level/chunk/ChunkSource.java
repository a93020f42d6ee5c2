// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.chunk;

import java.util.function.BooleanSupplier;

import org.jspecify.annotations.Nullable;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Where a level gets its chunks from. */
public abstract class ChunkSource implements AutoCloseable {
    /** The chunk at the status, loading (or generating) it when {@code require} is set. */
    public abstract @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require);

    public @Nullable LevelChunk getChunk(int x, int z, boolean require) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, require);
    }

    /** The loaded chunk, never loading one. */
    public @Nullable LevelChunk getChunkNow(int x, int z) {
        return getChunk(x, z, false);
    }

    public boolean hasChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, false) != null;
    }

    public abstract void tick(BooleanSupplier hasTimeLeft, boolean tickChunks);

    public abstract BlockGetter getLevel();

    @Override
    public void close() {
    }
}
