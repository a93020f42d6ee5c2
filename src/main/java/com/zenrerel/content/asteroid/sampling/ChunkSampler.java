package com.zenrerel.content.asteroid.sampling;

import com.zenrerel.ZenreRel;
import com.zenrerel.init.ModTickets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.Ticket;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.TicketStorage;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Counts blocks in chunks that are not loaded, without loading them for good.
 *
 * Each chunk is held just long enough to be counted: it is ticketed, generated
 * up to the Features status, counted, and the tickets are removed again.
 *
 * The counting is budgeted and the whole thing is throttled by the server tick
 * time, so sampling makes progress while the server is free and stands still
 * while it is not.
 */
@EventBusSubscriber(modid = "ender_laser_quarry")
public final class ChunkSampler {

    /**
     * Ticket level at which a chunk may be generated up to Features.
     */
    private static final int LEVEL = ChunkLevel.byStatus(ChunkStatus.FEATURES);

    /** Chunks held at once across all patches. The first active patch is
     *  started regardless of its size. */
    public static int maxHeldChunks = 100;
    /** Counting budget per tick. */
    public static long countBudgetNanos = 1_000_000L;
    /** Chunks counted per tick, across all patches. */
    public static int maxCountedPerTick = 2;
    /** New patches started per tick. The held-chunk budget throttles in steady
     *  state, but not at the start: the first patch is always started, however
     *  many chunks it holds, so any patch larger than the budget would enter
     *  alone and exceed it. This throttles the starts instead. */
    public static int maxStartsPerTick = 1;
    /** Above this server tick time, no patches are started and nothing is counted. */
    public static float pauseAboveMspt = 40f;

    /** How long the last tick's sampling work took. {@code 0} when nothing was
     *  pending, so it reads as idle rather than as the cost of the last job. */
    public static long lastTickNanos;

    public static boolean limitsFromConfig = true;

    private static final Deque<Patch> WAITING = new ArrayDeque<>();
    private static final List<Patch> ACTIVE = new ArrayList<>();

    public interface Listener {
        void counted(Patch patch, ChunkPos chunk, ChunkCounter.Counts counts);

        /**
         * Every chunk of the patch has been counted, or skipped when it did not
         * reach the Features status, or the patch's dimension is missing. Once
         * this has returned nothing else is delivered for the patch.
         */
        default void done(Patch patch) {}
    }

    /** A square patch of chunks to generate. The futures are only touched on the
     *  server thread, so they need no further care. */
    public static final class Patch {
        private final ResourceKey<Level> dimension;
        private final ChunkPos centre;
        private final int radius;
        private final Listener listener;

        private final List<ChunkPos> generated = new ArrayList<>();
        private final List<ChunkPos> counted = new ArrayList<>();

        /**
         * Indexed like generated; an entry stays null until schedule() creates its task.
         */
        private CompletableFuture<ChunkResult<ChunkAccess>>[] futures;
        private int nextCount;
        private int failed;

        private long startNanos, readyNanos, doneNanos, countNanos;

        public Patch(ResourceKey<Level> dimension, ChunkPos centre, int radius, Listener listener) {
            this.dimension = dimension;
            this.centre = centre;
            this.radius = radius;
            this.listener = listener;
            // One ring further out than the radius is generated but not counted.
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                for (int dx = -radius - 1; dx <= radius + 1; dx++) {
                    ChunkPos pos = new ChunkPos(centre.x() + dx, centre.z() + dz);
                    generated.add(pos);
                    if (Math.abs(dx) <= radius && Math.abs(dz) <= radius) counted.add(pos);
                }
            }
        }

        public ResourceKey<Level> dimension() { return dimension; }
        public ChunkPos centre() { return centre; }
        public int generatedChunks() { return generated.size(); }
        public int failedChunks() { return failed; }
        /**
         * Meaningful only once readyNanos is set, and totalNanos only once doneNanos is set.
         */
        public long generateNanos() { return readyNanos - startNanos; }
        public long totalNanos() { return doneNanos - startNanos; }
        public long countNanos() { return countNanos; }

        private boolean allGenerated() {
            for (CompletableFuture<?> f : futures) {
                if (f == null || !f.isDone()) return false;
            }
            return true;
        }
    }

    public static void submit(Patch patch) {
        WAITING.add(patch);
    }

    /** Patches waiting or being worked on. */
    public static int pending() {
        return WAITING.size() + ACTIVE.size();
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (WAITING.isEmpty() && ACTIVE.isEmpty()) {
            lastTickNanos = 0;
            return;
        }
        long start = System.nanoTime();
        MinecraftServer server = event.getServer();
        // Above pauseAboveMspt, starting and counting stop, but already active patches keep
        // getting their generation tasks scheduled.
        boolean paused = server.getCurrentSmoothedTickTime() > pauseAboveMspt;

        if (!paused) startPatches(server);
        for (Patch patch : ACTIVE) schedule(server, patch);
        if (!paused) countSome(server);

        lastTickNanos = System.nanoTime() - start;
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Listeners get no done() call for patches dropped here.
        WAITING.clear();
        ACTIVE.clear();
    }

    private static int held() {
        int held = 0;
        // The held total includes the uncounted outer ring.
        for (Patch p : ACTIVE) held += p.generated.size();
        return held;
    }

    private static void startPatches(MinecraftServer server) {
        int held = held();
        int started = 0;
        while (!WAITING.isEmpty() && started < maxStartsPerTick) {
            // The first patch always goes in. After that the held-chunk budget applies.
            if (!ACTIVE.isEmpty() && held + WAITING.peek().generated.size() > maxHeldChunks) break;
            // A patch whose dimension is missing still uses up a start this tick.
            started++;
            Patch patch = WAITING.poll();
            ServerLevel level = server.getLevel(patch.dimension);
            if (level == null) {
                ZenreRel.LOGGER.warn("Sampling dimension {} is missing", patch.dimension.identifier());
                patch.listener.done(patch);
                continue;
            }
            // A ticket per chunk, removed again in release().
            TicketStorage tickets = level.getDataStorage().computeIfAbsent(TicketStorage.TYPE);
            for (ChunkPos pos : patch.generated) {
                // Same ticket type and level as the removal in release().
                tickets.addTicket(new Ticket(ModTickets.SAMPLING.get(), LEVEL), pos);
            }
            // Starts with no tasks; schedule() fills the entries as holders appear.
            patch.futures = new CompletableFuture[patch.generated.size()];
            patch.startNanos = System.nanoTime();
            ACTIVE.add(patch);
            held += patch.generated.size();
        }
    }

    private static void schedule(MinecraftServer server, Patch patch) {
        // A non-zero readyNanos means every task has finished, so nothing is scheduled again.
        if (patch.readyNanos != 0) return;
        ServerLevel level = server.getLevel(patch.dimension);
        // With the level missing, the patch never becomes ready and stays active.
        if (level == null) return;

        ChunkMap map = level.getChunkSource().chunkMap;
        for (int i = 0; i < patch.futures.length; i++) {
            if (patch.futures[i] != null) continue;
            ChunkHolder holder = map.getVisibleChunkIfPresent(patch.generated.get(i).pack());
            // Wait until the holder exists and its ticket level allows Features.
            if (holder == null || holder.getTicketLevel() > LEVEL) continue;
            patch.futures[i] = holder.scheduleChunkGenerationTask(ChunkStatus.FEATURES, map);
        }
        if (patch.allGenerated()) patch.readyNanos = System.nanoTime();
    }

    private static void countSome(MinecraftServer server) {
        // One deadline shared by all patches this tick.
        long deadline = System.nanoTime() + countBudgetNanos;
        int counted = 0;
        for (Iterator<Patch> it = ACTIVE.iterator(); it.hasNext();) {
            Patch patch = it.next();
            // A patch still generating is skipped, and later ready patches are still counted.
            if (patch.readyNanos == 0) continue;
            ServerLevel level = server.getLevel(patch.dimension);

            while (patch.nextCount < patch.counted.size()) {
                // Returning leaves the patch active with nextCount kept, so counting resumes there
                // next tick.
                if (counted >= maxCountedPerTick || System.nanoTime() >= deadline) return;
                // Only the inner chunks are counted; the outer ring is just generated.
                ChunkPos pos = patch.counted.get(patch.nextCount++);
                // join() does not block here because readyNanos is only set once every task is
                // done.
                ChunkResult<ChunkAccess> result = patch.futures[patch.generated.indexOf(pos)].join();
                ChunkAccess chunk = result.orElse(null);
                // Chunks that did not reach Features are skipped as failed.
                if (chunk == null || !chunk.getPersistedStatus().isOrAfter(ChunkStatus.FEATURES)) {
                    patch.failed++;
                    continue;
                }
                long before = System.nanoTime();
                ChunkCounter.Counts counts = ChunkCounter.count(level, chunk);
                patch.countNanos += System.nanoTime() - before;
                counted++;
                patch.listener.counted(patch, pos, counts);
            }

            // Tickets for the whole patch, outer ring included, are removed together only after
            // every inner chunk has been handled.
            release(level, patch);
            patch.doneNanos = System.nanoTime();
            // The patch leaves ACTIVE before done() is called.
            it.remove();
            patch.listener.done(patch);
        }
    }

    private static void release(ServerLevel level, Patch patch) {
        TicketStorage tickets = level.getDataStorage().computeIfAbsent(TicketStorage.TYPE);
        for (ChunkPos pos : patch.generated) {
            tickets.removeTicket(new Ticket(ModTickets.SAMPLING.get(), LEVEL), pos);
        }
    }

    private ChunkSampler() {}
}
