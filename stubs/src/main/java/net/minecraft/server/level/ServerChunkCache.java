// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.TicketStorage;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A server level's chunks: tickets (from its {@link TicketStorage} and around its players) give
 * each chunk a level; chunks at 33 or below are loaded, and their block entities tick at 32 or
 * below. Levels are recomputed whenever tickets or player chunks changed.
 */
public class ServerChunkCache extends ChunkSource {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final DimensionDataStorage dataStorage;
    private final Map<ServerPlayer, ChunkPos> playerChunks = new HashMap<>();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    /**
     * Fixed at 5 in this stub because nothing here sets it, unlike Minecraft, where the chunk
     * cache follows the server's view distance setting.
     */
    private int viewDistance = 5;
    private int seenVersion = -1;
    private boolean playersMoved;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState,
            DimensionDataStorage dataStorage) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
        this.dataStorage = dataStorage;
        this.chunkMap = new ChunkMap(level, generator, randomState);
    }

    @Override
    public ServerLevel getLevel() { return level; }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return randomState; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public TicketStorage ticketStorage() { return dataStorage.computeIfAbsent(TicketStorage.TYPE); }

    @Override
    public @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        ChunkPos pos = new ChunkPos(x, z);
        ChunkHolder holder = chunkMap.getVisibleChunkIfPresent(pos.pack());
        if (holder != null && holder.full) return holder.chunk;
        if (holder != null && holder.chunk != null && status != ChunkStatus.FULL
                && holder.chunk.getPersistedStatus().isOrAfter(status)) return holder.chunk;
        if (!require) return null;
        // As the game does: a short ticket keeps the chunk until the next tick's update.
        ticketStorage().addTicket(new Ticket(TicketType.UNKNOWN, ChunkLevel.FULL_CHUNK_LEVEL), pos);
        holder = chunkMap.holder(pos);
        holder.ticketLevel = Math.min(holder.ticketLevel, ChunkLevel.FULL_CHUNK_LEVEL);
        chunkMap.promote(holder);
        return holder.chunk;
    }

    @Override
    public boolean hasChunk(int x, int z) {
        ChunkHolder holder = chunkMap.getVisibleChunkIfPresent(ChunkPos.pack(x, z));
        return holder != null && holder.full;
    }

    /** Whether block entities in the chunk tick now. */
    public boolean isBlockTicking(long chunkPos) {
        ChunkHolder holder = chunkMap.getVisibleChunkIfPresent(chunkPos);
        return holder != null && holder.full && ChunkLevel.isBlockTicking(holder.ticketLevel);
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        ticketStorage().addTicketWithRadius(type, pos, radius);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        ticketStorage().removeTicketWithRadius(type, pos, radius);
    }

    @Override
    public void tick(BooleanSupplier hasTimeLeft, boolean tickChunks) {
        ticketStorage().purgeStaleTickets();
        trackPlayers();
        runDistanceManagerUpdates();
    }

    private void trackPlayers() {
        Set<ServerPlayer> present = new java.util.HashSet<>(level.players());
        playersMoved |= playerChunks.keySet().removeIf(p -> !present.contains(p));
        for (ServerPlayer player : level.players()) {
            ChunkPos now = ChunkPos.containing(player.blockPosition());
            if (!now.equals(playerChunks.put(player, now))) playersMoved = true;
        }
    }

    /** Recomputes chunk levels from the tickets and player positions if either changed. */
    public boolean runDistanceManagerUpdates() {
        TicketStorage tickets = ticketStorage();
        if (tickets.version() == seenVersion && !playersMoved) return false;
        seenVersion = tickets.version();
        playersMoved = false;
        Long2IntMap levels = new Long2IntOpenHashMap();
        tickets.allTickets().forEach((pos, list) -> {
            int best = ChunkLevel.MAX_LEVEL + 1;
            for (Ticket ticket : list) {
                if (ticket.getType().doesLoad() || ticket.getType().doesSimulate()) best = Math.min(best, ticket.getTicketLevel());
            }
            spread(levels, pos, best);
        });
        for (ChunkPos pos : playerChunks.values()) {
            spread(levels, pos.pack(), ChunkLevel.FULL_CHUNK_LEVEL - viewDistance);
        }
        chunkMap.applyLevels(levels);
        return true;
    }

    private static void spread(Long2IntMap levels, long pos, int level) {
        int radius = ChunkLevel.MAX_LEVEL - level;
        if (radius < 0) return;
        int cx = ChunkPos.getX(pos);
        int cz = ChunkPos.getZ(pos);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int at = level + Math.max(Math.abs(dx), Math.abs(dz));
                long key = ChunkPos.pack(cx + dx, cz + dz);
                if (!levels.containsKey(key) || levels.get(key) > at) levels.put(key, at);
            }
        }
    }

    /** Notes a changed block for the clients watching it. */
    public void blockChanged(BlockPos pos) {
        changedBlocks.add(pos.immutable());
    }

    /** The blocks changed since the last call; the level hands them to its watchers. */
    public List<BlockPos> takeChangedBlocks() {
        List<BlockPos> changed = List.copyOf(changedBlocks);
        changedBlocks.clear();
        return changed;
    }

    /** Writes the level's saved data. */
    public void save(boolean flush) {
        dataStorage.saveAll();
    }

    public List<LevelChunk> getLoadedChunks() {
        return chunkMap.getLoadedChunks();
    }
}
