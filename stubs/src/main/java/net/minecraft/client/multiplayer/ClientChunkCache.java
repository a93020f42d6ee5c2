// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jspecify.annotations.Nullable;

/** The chunks the client has received from the server. */
public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;
    private final Long2ObjectLinkedOpenHashMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** The received chunk, or null when the client has none there. */
    @Override
    public @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        // Status and require are ignored, so a missing chunk gives null even with require set,
        // whereas Minecraft's client cache returns its empty chunk then.
        return chunks.get(ChunkPos.pack(x, z));
    }

    @Override
    public void tick(BooleanSupplier hasTimeLeft, boolean tickChunks) {
    }

    @Override
    public BlockGetter getLevel() {
        return level;
    }

    /** Takes a chunk received from the server, replacing any old one there, and brings it into the level. */
    public void replaceWithPacketData(LevelChunk chunk) {
        LevelChunk old = chunks.put(chunk.getPos().pack(), chunk);
        if (old != null && old != chunk) {
            old.setLoaded(false);
        }
        chunk.setLoaded(true);
    }

    /** Forgets a chunk the server no longer sends. */
    public void drop(ChunkPos pos) {
        LevelChunk old = chunks.remove(pos.pack());
        if (old != null) {
            old.setLoaded(false);
        }
    }

    public List<LevelChunk> getLoadedChunks() {
        return new ArrayList<>(chunks.values());
    }
}
