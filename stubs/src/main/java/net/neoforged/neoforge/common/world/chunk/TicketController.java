// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Forces chunks to stay loaded on behalf of owners (block positions). It keeps a record of the
 * forced chunks per dimension, owner and kind; when a level loads, {@link #validateTickets} hands
 * that record to the callback, and puts the tickets that remain back into the level.
 */
public final class TicketController {
    private static final List<TicketController> REGISTERED = new ArrayList<>();

    private final Identifier id;
    private final @Nullable LoadingValidationCallback callback;
    /**
     * The record is kept in memory only, keyed by dimension, so it lasts as long as the JVM rather
     * than being saved with the level's data as NeoForge does.
     */
    private final Map<ResourceKey<Level>, Map<BlockPos, TicketSet>> forced = new HashMap<>();

    public TicketController(Identifier id) {
        this(id, null);
    }

    public TicketController(Identifier id, @Nullable LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public Identifier id() {
        return id;
    }

    static synchronized void register(TicketController controller) {
        for (TicketController other : REGISTERED) {
            if (other.id.equals(controller.id)) {
                throw new IllegalArgumentException("Ticket controller " + controller.id + " is already registered");
            }
        }
        REGISTERED.add(controller);
    }

    /**
     * Adds or removes the owner's ticket on the chunk. Returns whether anything changed; the level
     * gets a ticket while at least one owner forces the chunk.
     */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!REGISTERED.contains(this)) {
            throw new IllegalStateException("Ticket controller " + id + " is not registered");
        }
        long chunk = ChunkPos.pack(chunkX, chunkZ);
        Map<BlockPos, TicketSet> owners = forced.computeIfAbsent(level.dimension(), d -> new LinkedHashMap<>());
        if (add) {
            TicketSet set = owners.computeIfAbsent(owner.immutable(), o -> new TicketSet(new LongOpenHashSet(), new LongOpenHashSet()));
            boolean first = !isForced(owners, chunk);
            if (!(ticking ? set.ticking() : set.nonTicking()).add(chunk)) {
                return false;
            }
            if (first) {
                addToLevel(level, chunk);
            }
            return true;
        }
        TicketSet set = owners.get(owner);
        if (set == null || !(ticking ? set.ticking() : set.nonTicking()).remove(chunk)) {
            return false;
        }
        if (set.isEmpty()) {
            owners.remove(owner);
        }
        if (!isForced(owners, chunk)) {
            removeFromLevel(level, chunk);
        }
        return true;
    }

    /** The chunks each owner forces in the level (a copy). */
    public Map<BlockPos, TicketSet> getForcedChunks(ServerLevel level) {
        Map<BlockPos, TicketSet> copy = new LinkedHashMap<>();
        forced.getOrDefault(level.dimension(), Map.of()).forEach((owner, set) ->
                copy.put(owner, new TicketSet(new LongOpenHashSet(set.nonTicking()), new LongOpenHashSet(set.ticking()))));
        return copy;
    }

    private static boolean isForced(Map<BlockPos, TicketSet> owners, long chunk) {
        for (TicketSet set : owners.values()) {
            if (set.ticking().contains(chunk) || set.nonTicking().contains(chunk)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every forced chunk, of either kind, is held at the forced level (radius 2): its block entities
     * tick and the chunks around it load. The ticking flag only decides whether natural mobs spawn
     * there with no player near, and the stand-in spawns none.
     */
    private static final int FORCED_RADIUS = 2;

    private static void addToLevel(ServerLevel level, long chunk) {
        level.getChunkSource().addTicketWithRadius(TicketType.FORCED, ChunkPos.unpack(chunk), FORCED_RADIUS);
    }

    private static void removeFromLevel(ServerLevel level, long chunk) {
        level.getChunkSource().removeTicketWithRadius(TicketType.FORCED, ChunkPos.unpack(chunk), FORCED_RADIUS);
    }

    /**
     * Called when a level loads: each registered controller's callback checks the recorded tickets of
     * that level, and only those it keeps are (put back) in the level.
     */
    public static synchronized void validateTickets(ServerLevel level) {
        for (TicketController controller : REGISTERED) {
            Map<BlockPos, TicketSet> owners = controller.forced.get(level.dimension());
            if (owners == null || owners.isEmpty()) {
                continue;
            }
            chunks(owners).forEach(chunk -> removeFromLevel(level, chunk));
            if (controller.callback != null) {
                controller.callback.validateTickets(level, new TicketHelper(owners));
            }
            chunks(owners).forEach(chunk -> addToLevel(level, chunk));
        }
    }

    /** Every chunk the owners force, of either kind, once. */
    private static LongSet chunks(Map<BlockPos, TicketSet> owners) {
        LongSet chunks = new LongOpenHashSet();
        for (TicketSet set : owners.values()) {
            chunks.addAll(set.nonTicking());
            chunks.addAll(set.ticking());
        }
        return chunks;
    }
}
