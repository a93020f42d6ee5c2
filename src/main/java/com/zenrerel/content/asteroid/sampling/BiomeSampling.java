package com.zenrerel.content.asteroid.sampling;

import com.zenrerel.ZenreRel;
import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.asteroid.Asteroid;
import com.zenrerel.content.asteroid.AsteroidComposition;
import com.zenrerel.content.asteroid.sampling.BiomeSampleData.Entry;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Finds out which blocks each asteroid biome carries by searching chunks of that biome and
 * counting them through {@link ChunkSampler}.
 * <p>
 * First a quick overview is made (few spots); afterwards, while nothing is urgent, further spots
 * refine it. Biomes that someone is waiting for are sampled first.
 */
@EventBusSubscriber(modid = "ender_laser_quarry")
public final class BiomeSampling {

    /** Chunks sampled at once until the quick spots of a biome are counted. */
    private static final int IN_FLIGHT = 12;
    /** Chunks sampled at once while refining. */
    private static final int BACKGROUND_IN_FLIGHT = 2;

    /**
     * NONE and SAMPLING can both hold before an entry exists. READY needs counted spots and a
     * nonzero total.
     */
    public enum State {
        /** Neither samples nor a job exist for this biome. */
        NONE,
        /** A quick view is being made or is waiting. */
        SAMPLING,
        /** Quick view has been completed, counts are available. */
        READY,
        /** No ground of this biome could be found or sampled. */
        FAILED
    }

    /**
     * The state of the counting.
     *
     * @param progress between 0 and 1, the share of the quick spots counted so far.
     */
    public record Status(State state, float progress, int done, int full) {}

    /**
     * The counting progress for a biome: the spot search and the chunks handed to {@link ChunkSampler}.
     */
    private static final class Job {
        final Identifier biome;
        /** The running search for suitable spots. null when no search runs. */
        @Nullable CompletableFuture<BiomeSpots.Result> search;
        /** Chunks that are currently being sampled. */
        int inFlight;
        /** true once the quick search has finished; the next search is the full one. */
        boolean quickSearched;

        Job(Identifier biome) {
            this.biome = biome;
        }
    }

    /** Biomes someone is waiting for. They are counted first. */
    private static final Set<Identifier> URGENT = new LinkedHashSet<>();
    private static final Map<Identifier, Job> JOBS = new HashMap<>();
    /** true once the fingerprint has been checked since the server started. */
    private static boolean checked;

    public static int quickSpots() {
        return QuarryConfig.SAMPLING_QUICK_SPOTS.get();
    }

    public static int fullSpots() {
        // Never below quickSpots, even if the config sets it lower.
        return Math.max(quickSpots(), QuarryConfig.SAMPLING_FULL_SPOTS.get());
    }

    // status

    public static Status status(MinecraftServer server, Identifier biome) {
        Entry entry = BiomeSampleData.get(server).peek(biome);
        int quick = quickSpots();
        int full = fullSpots();
        if (entry == null) {
            // No entry yet: SAMPLING only if a job was queued, for example by request.
            return new Status(JOBS.containsKey(biome) ? State.SAMPLING : State.NONE, 0, 0, full);
        }
        if (entry.unsampleable()) {
            return new Status(State.FAILED, 0, 0, full);
        }
        // After a finished search, fewer spots than quick may exist. With quick 8 and 3 planned, 3
        // counted spots are enough.
        int needed = entry.searched() ? Math.min(quick, entry.planned()) : quick;
        // Spots counted without a single block of the biome do not make it READY.
        if (entry.done() >= needed && entry.own() > 0) {
            // usable once the quick spots are counted; refining goes on in the background
            return new Status(State.READY, 1f, entry.done(), entry.searched() ? Math.min(full, entry.planned()) : full);
        }
        // Every spot there will be is counted and none held a block of the biome: nothing to sample.
        if (entry.own() == 0 && allCounted(entry)) {
            return new Status(State.FAILED, 0, 0, full);
        }
        // needed is 0 only with quick set to 0; the guard avoids dividing by zero.
        return new Status(State.SAMPLING, needed == 0 ? 0 : (float) entry.done() / needed, entry.done(), full);
    }

    /**
     * The rock of an asteroid is known as soon as the asteroid has been analyzed and its biome is ready.
     */
    public static boolean knowsRock(MinecraftServer server, Asteroid asteroid) {
        return asteroid.analyzed() && status(server, asteroid.biome()).state() == State.READY;
    }

    // orders

    /**
     * Puts a biome at the front of the sampling queue, unless it is already ready.
     */
    public static void request(MinecraftServer server, Identifier biome) {
        // FAILED biomes still get queued. The next tick drops them from URGENT, and their job
        // finishes at once.
        if (status(server, biome).state() == State.READY) {
            return;
        }
        URGENT.add(biome);
        JOBS.computeIfAbsent(biome, Job::new);
    }

    /**
     * The counted blocks of a biome. {@code null} while it is not ready.
     */
    @Nullable
    public static Object2LongMap<Identifier> counts(MinecraftServer server, Identifier biome) {
        if (status(server, biome).state() != State.READY) {
            return null;
        }
        // READY implies an entry exists, so peek is not null here. The returned map is the live
        // stored one.
        return BiomeSampleData.get(server).peek(biome).blocks();
    }

    // dimensions

    public static ResourceKey<Level> sourceDimension(Holder<Biome> biome) {
        // The nether tag is checked before the end tag; anything else counts as overworld.
        return biome.is(BiomeTags.IS_NETHER) ? Level.NETHER : biome.is(BiomeTags.IS_END) ? Level.END : Level.OVERWORLD;
    }

    // world versions

    /**
     * Hash of the game version, the loaded mods and the selected datapacks. When it changes,
     * the stored samples are no longer valid.
     */
    public static String fingerprint(MinecraftServer server) {
        // Sorted so that mod load order does not change the hash.
        String mods = ModList.get().getMods().stream()
                .map(m -> m.getModId() + "@" + m.getVersion())
                .sorted()
                .collect(Collectors.joining(","));
        String packs = server.getPackRepository().getSelectedIds().stream()
                .sorted()
                .collect(Collectors.joining(","));
        String text = SharedConstants.getCurrentVersion().name() + "|" + mods + "|" + packs;
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode()); // every JVM has SHA-256; never happens
        }
    }

    private static void checkFingerprint(MinecraftServer server) {
        if (BiomeSampleData.get(server).checkFingerprint(fingerprint(server))) {
            ZenreRel.LOGGER.info("Mods or datapacks changed: asteroid biome samples are measured again");
        }
        // Cleared even when the fingerprint is unchanged, so compositions are rebuilt for every
        // new server.
        AsteroidComposition.clearCache();
        checked = true;
    }

    // Background job.

    @SubscribeEvent
    public static void onStarted(ServerStartedEvent event) {
        // Leftovers from an earlier server in the same JVM must not run against this world.
        URGENT.clear();
        JOBS.clear();
        checkFingerprint(event.getServer());
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Drop pending jobs so nothing carries over to the next server.
        URGENT.clear();
        JOBS.clear();
        checked = false;
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Pre event) {
        MinecraftServer server = event.getServer();

        // Ensures the check runs before any sampling, even on a tick that comes before onStarted.
        if (!checked) checkFingerprint(server);

        // While work is pending this runs every tick.
        if (URGENT.isEmpty() && JOBS.isEmpty()
                && server.getTickCount() % 20 != 0) {
            return; // idle: look for refining work only once a second
        }

        // The limits follow the config, so changes apply while the server runs.
        if (ChunkSampler.limitsFromConfig) {
            ChunkSampler.maxHeldChunks = QuarryConfig.SAMPLING_MAX_HELD.get();
            // The config value is in microseconds: 500 becomes 500_000 ns.
            ChunkSampler.countBudgetNanos = QuarryConfig.SAMPLING_TICK_BUDGET.get() * 1_000L;
            ChunkSampler.pauseAboveMspt = QuarryConfig.SAMPLING_PAUSE_MSPT.get().floatValue();
        }

        BiomeSampleData data = BiomeSampleData.get(server);

        // Once urgent biomes are resolved, the other jobs are no longer deferred.
        URGENT.removeIf(biome -> {
            State state = status(server, biome).state();
            return state == State.READY || state == State.FAILED;
        });

        // With nothing else to do, refine one biome that still has spots to count.
        if (URGENT.isEmpty() && JOBS.isEmpty() && QuarryConfig.SAMPLING_REFINE.get()) {
            // Only one biome is refined at a time, the first in map iteration order that
            // qualifies.
            for (Map.Entry<Identifier, Entry> e : data.entries().entrySet()) {
                Entry entry = e.getValue();
                if (entry.unsampleable()) {
                    continue;
                }
                if (entry.done() >= fullSpots()) {
                    continue;
                }
                if (entry.searched() && entry.done() >= entry.planned()) {
                    continue; // every planned spot is counted and no further search follows
                }
                // A fresh job starts with quickSearched false.
                JOBS.put(e.getKey(), new Job(e.getKey()));
                break;
            }
        }

        if (JOBS.isEmpty()) {
            return;
        }

        // Urgent ones first, then the rest in the order in which they come.
        List<Job> order = new ArrayList<>();
        for (Identifier biome : URGENT) {
            Job job = JOBS.get(biome);
            if (job != null) order.add(job);
        }
        for (Job job : JOBS.values()) {
            if (!order.contains(job)) order.add(job);
        }

        for (Job job : order) {
            // Deferred jobs may still finish searches but submit no chunks while other biomes are
            // urgent.
            if (drive(server, data, job, !URGENT.isEmpty() && !URGENT.contains(job.biome))) {
                JOBS.remove(job.biome);
            }
        }
    }

    /**
     * @param deferred true when urgent biomes are waiting and this is not one of them: searches may go on,
     * but no chunks are submitted.
     * @return {@code true} when the job is finished.
     */
    private static boolean drive(MinecraftServer server, BiomeSampleData data, Job job, boolean deferred) {
        Holder<Biome> biome = server.registryAccess().lookupOrThrow(Registries.BIOME)
                .get(ResourceKey.create(Registries.BIOME, job.biome)).orElse(null);
        Entry entry = data.entry(job.biome);
        // A biome that is no longer registered is marked unsampleable and its job ends.
        if (biome == null) {
            entry.searched = true;
            entry.spots.clear();
            data.setDirty();
            return true; // entry.unsampleable() is now true
        }
        ResourceKey<Level> source = sourceDimension(biome);
        ServerLevel level = server.getLevel(SamplingDimensions.forSource(source));
        if (level == null) {
            ZenreRel.LOGGER.warn("Sampling dimension for {} is missing, asteroids of {} can't be analyzed",
                    source.identifier(), job.biome);
            entry.searched = true;
            entry.spots.clear();
            data.setDirty();
            return true;
        }

        // the spot search runs asynchronously; pick up its result once done
        if (job.search != null) {
            if (!job.search.isDone()) {
                return false;
            }
            // The future is done, so join does not block.
            var result = job.search.join();
            job.search = null;
            // Read before it is set to true below.
            boolean second = job.quickSearched; // whether it is the first or second search
            for (BlockPos spot : result.spots().getOrDefault(biome, List.of())) {
                ChunkPos chunk = ChunkPos.containing(spot);
                // The second search must not plan chunks close to those of the first,
                // so that no ground is counted twice.
                boolean near = second && entry.spots.stream()
                        .anyMatch(other -> other.getChessboardDistance(chunk) < minChunkGap(source));
                // Never more than fullSpots planned.
                if (!near && entry.spots.size() < fullSpots()) {
                    entry.spots.add(chunk);
                }
            }
            // If the quick search found fewer than quickSpots, a wider search is not attempted;
            // the spot list is final.
            if (second || entry.spots.size() < quickSpots()) {
                entry.searched = true;
            }
            job.quickSearched = true;
            data.setDirty();
            // Only reachable after the first search, since a later one keeps the earlier spots.
            if (entry.spots.isEmpty()) {
                ZenreRel.LOGGER.info("No ground of biome {} found in {}: its asteroids can't be analyzed",
                        job.biome, source.identifier());
                return true;
            }
        }

        // A job made after a restart finds the quick spots already planned: the quick search is over.
        job.quickSearched |= entry.spots.size() >= quickSpots();
        // Not enough spots yet and every planned one is counted or in flight: start the next search.
        if (!entry.searched
                && entry.spots.size() < (job.quickSearched ? fullSpots() : quickSpots())
                && job.search == null && entry.done() + job.inFlight >= entry.spots.size()) {
            int count = job.quickSearched ? fullSpots() : quickSpots();
            // The seed differs per biome and between the first and second search, so the second
            // search probes other places. The multiplication binds before the XORs.
            long seed = server.overworld().getSeed() ^ (long) job.biome.hashCode() * 31 ^ (job.quickSearched ? 24301L : 0);
            job.search = BiomeSpots.find(level, source == Level.END, Set.of(biome),
                    settings(source, count, seed));
            return false; // the result is picked up on a later tick
        }

        if (deferred) {
            return false; // urgent biomes are sampled first
        }

        // Submit chunks: more at once until the quick spots are counted, then a few at a time.
        int quick = Math.min(quickSpots(), entry.spots.size());
        // IN_FLIGHT applies until the quick spots are counted, then BACKGROUND_IN_FLIGHT.
        int limit = entry.done() < quick ? IN_FLIGHT : BACKGROUND_IN_FLIGHT;
        int next = entry.done() + job.inFlight;
        while (job.inFlight < limit
                && next < entry.spots.size()
                && next < fullSpots()) {
            ChunkPos chunk = entry.spots.get(next++);
            job.inFlight++;
            ChunkSampler.submit(new ChunkSampler.Patch(level.dimension(), chunk, 0,
                    new ChunkSampler.Listener() {
                        @Override
                        public void counted(ChunkSampler.Patch patch, ChunkPos pos, ChunkCounter.Counts counts) {
                            BiomeSampling.add(server, job.biome, biome, counts);
                        }

                        @Override
                        public void done(ChunkSampler.Patch patch) {
                            // Capped at spots.size(), so the done ≤ planned rule holds even if
                            // spots were cleared meanwhile.
                            job.inFlight--;
                            BiomeSampleData d = BiomeSampleData.get(server);
                            Entry e = d.entry(job.biome);
                            e.done = Math.min(e.spots.size(), e.done + 1);
                            d.setDirty();
                            // Cached compositions for this biome are rebuilt with the new counts.
                            AsteroidComposition.invalidate(job.biome);
                        }
                    }));
        }

        // Finished only when no search or chunk is pending and every usable spot is counted.
        return job.inFlight == 0 && job.search == null && allCounted(entry);
    }

    /** Planning is over and every usable spot is counted. */
    private static boolean allCounted(Entry entry) {
        boolean allPlanned = entry.searched() || entry.planned() >= fullSpots();
        return allPlanned && entry.done() >= Math.min(fullSpots(), entry.planned());
    }

    private static int minChunkGap(ResourceKey<Level> source) {
        // Minimum spacing in chunks between planned spots, see the check on the second search.
        return source == Level.END ? 3 : 10;
    }

    private static BiomeSpots.Settings settings(ResourceKey<Level> source, int count, long seed) {
        int spacing = source == Level.END ? 256 : 640;
        int range = source == Level.OVERWORLD ? 40_000 : source == Level.NETHER ? 15_000 : 8_000;
        return new BiomeSpots.Settings(count, spacing, range,
                QuarryConfig.SAMPLING_MAX_PROBES.get(), seed);
    }

    private static void add(MinecraftServer server, Identifier key, Holder<Biome> biome, ChunkCounter.Counts counts) {
        // Only blocks counted for this biome are taken; other biomes in the same chunk add
        // nothing.
        Object2LongMap<BlockState> states = counts.blocks().get(biome);
        if (states == null) {
            return;
        }
        BiomeSampleData data = BiomeSampleData.get(server);
        Entry entry = data.entry(key);
        for (Object2LongMap.Entry<BlockState> e : states.object2LongEntrySet()) {
            // Block states are merged by block, so state properties are not kept.
            entry.blocks.addTo(BuiltInRegistries.BLOCK.getKey(e.getKey().getBlock()), e.getLongValue());
            entry.own += e.getLongValue();
        }
        data.setDirty();
    }

    // debug

    /**
     * Marks a biome as fully sampled with the given block counts, without searching and counting.
     */
    public static void debugPut(MinecraftServer server, Identifier biome, Map<Identifier, Long> blocks) {
        BiomeSampleData data = BiomeSampleData.get(server);
        Entry entry = data.entry(biome);
        entry.blocks.clear();
        entry.own = 0;
        blocks.forEach((block, n) -> {
            entry.blocks.put(block, n);
            entry.own += n;
        });
        entry.spots.clear();
        // Fills spots so that planned and done both equal fullSpots. Refining then skips the
        // biome, and status reports READY as long as the counts sum above zero.
        for (int i = 0; i < fullSpots(); i++) entry.spots.add(new ChunkPos(i * 1000, 0));
        entry.done = fullSpots();
        entry.searched = true;
        data.setDirty();
        AsteroidComposition.invalidate(biome);
    }

    public static void debugForget(MinecraftServer server, Identifier biome) {
        BiomeSampleData.get(server).entries().remove(biome);
        URGENT.remove(biome);
        JOBS.remove(biome);
        AsteroidComposition.invalidate(biome);
    }

    /**
     * Idle means no jobs; urgent entries without a job do not count.
     */
    public static boolean isIdle() {
        return JOBS.isEmpty();
    }

    /**
     * Whether a sampling job exists for this biome.
     */
    public static boolean isSampling(Identifier biome) {
        return JOBS.containsKey(biome);
    }

    private BiomeSampling() {}
}
