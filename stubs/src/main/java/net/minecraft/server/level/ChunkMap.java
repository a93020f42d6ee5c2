// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import org.jspecify.annotations.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The chunk holders of a level by position, and the chunks that left them. A chunk is generated
 * when first asked for; when its holder goes, a chunk that was changed is kept here (the
 * stand-in's "region files"), an unchanged one is dropped and generated again when needed.
 */
public class ChunkMap {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Long2ObjectMap<ChunkHolder> holders = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectMap<LevelChunk> stored = new Long2ObjectOpenHashMap<>();

    ChunkMap(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public @Nullable ChunkHolder getVisibleChunkIfPresent(long pos) {
        return holders.get(pos);
    }

    /** The chunk at the position if it has been generated and is still in memory. */
    public @Nullable ChunkAccess getGeneratedChunk(long pos) {
        ChunkHolder holder = holders.get(pos);
        return holder != null && holder.chunk != null ? holder.chunk : stored.get(pos);
    }

    /** The holder's chunk, taken from storage or generated now. */
    LevelChunk generate(ChunkHolder holder) {
        if (holder.chunk == null) {
            long pos = holder.getPos().pack();
            LevelChunk chunk = stored.remove(pos);
            if (chunk == null) {
                // Each chunk gets the single biome found at noise position 0,0,0, unlike
                // Minecraft, which fills a chunk's biomes cell by cell from its own position.
                chunk = new LevelChunk(level, holder.getPos(), generator.getBiomeSource().getNoiseBiome(0, 0, 0, randomState.sampler()));
                generator.generate(chunk, randomState);
            }
            holder.chunk = chunk;
        }
        return holder.chunk;
    }

    /** Brings the holder's chunk into the level. */
    void promote(ChunkHolder holder) {
        if (holder.full) return;
        generate(holder);
        holder.full = true;
        holder.chunk.setLoaded(true);
    }

    private void demote(ChunkHolder holder) {
        if (!holder.full) return;
        holder.full = false;
        holder.chunk.setLoaded(false);
    }

    ChunkHolder holder(ChunkPos pos) {
        return holders.computeIfAbsent(pos.pack(), p -> new ChunkHolder(pos));
    }

    /**
     * Applies newly computed ticket levels: holders outside them go (their chunks unload), the
     * others take their level, and chunks are loaded or unloaded to match.
     */
    void applyLevels(Long2IntMap levels) {
        List<ChunkHolder> gone = new ArrayList<>();
        for (ChunkHolder holder : holders.values()) {
            if (!levels.containsKey(holder.getPos().pack())) gone.add(holder);
        }
        // Chunks out of range unload at once in this stub, whereas Minecraft queues them and
        // unloads and saves them later during its tick.
        for (ChunkHolder holder : gone) {
            demote(holder);
            holders.remove(holder.getPos().pack());
            if (holder.chunk != null && holder.chunk.hasChanges()) stored.put(holder.getPos().pack(), holder.chunk);
        }
        List<ChunkHolder> toLoad = new ArrayList<>();
        for (Long2IntMap.Entry entry : levels.long2IntEntrySet()) {
            ChunkHolder holder = holder(ChunkPos.unpack(entry.getLongKey()));
            holder.ticketLevel = entry.getIntValue();
            if (ChunkLevel.isFull(holder.ticketLevel)) {
                toLoad.add(holder);
            } else {
                demote(holder);
            }
        }
        // Chunks reach full status synchronously here, not through Minecraft's asynchronous
        // loading.
        toLoad.forEach(this::promote);
    }

    /** Every chunk loaded into the level. */
    public List<LevelChunk> getLoadedChunks() {
        List<LevelChunk> loaded = new ArrayList<>();
        for (ChunkHolder holder : holders.values()) {
            if (holder.full) loaded.add(holder.chunk);
        }
        return loaded;
    }

    public int size() {
        return holders.size();
    }
}
