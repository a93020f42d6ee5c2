package com.zenrerel.content.asteroid.sampling;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jetbrains.annotations.Nullable;

/**
 * What the game has learned about each asteroid biome: the blocks counted in sampled chunks,
 * and which chunks are planned for sampling.
 * <p>
 * Everything is dropped and measured again when the fingerprint of mods and datapacks changes.
 */
public final class BiomeSampleData extends SavedData {

    /**
     * Persisted through the CompoundTag codec, mapped via load and save.
     */
    private static final SavedDataType<BiomeSampleData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ender_laser_quarry", "biome_samples"),
            BiomeSampleData::new,
            CompoundTag.CODEC.xmap(BiomeSampleData::load, data -> data.save(new CompoundTag())));

    public static BiomeSampleData get(MinecraftServer server) {
        // Kept in the overworld's data storage, so the whole server shares one copy whatever
        // dimension asks.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Kept by the code: done never exceeds spots.size(), and own equals the sum of blocks' values.
     */
    public static final class Entry {

        /** Counted blocks: block -> count */
        final Object2LongOpenHashMap<Identifier> blocks = new Object2LongOpenHashMap<>();
        /** Sum of all counts */
        long own;

        /** The chunks where the counting takes place */
        final List<ChunkPos> spots = new ArrayList<>();
        /** How many entries of {@link #spots} have already been counted. */
        int done;
        /** true when {@link #spots} came out of a finished search for this biome. */
        boolean searched;

        public Object2LongMap<Identifier> blocks() {
            return blocks;
        }

        public long own() {
            return own;
        }

        public int done() {
            return done;
        }

        public int planned() {
            return spots.size();
        }

        public boolean searched() {
            return searched;
        }

        /**
         * true when the search was completed and found no ground for this biome.
         */
        public boolean unsampleable() {
            // An empty spots list before a finished search only means nothing is planned yet. It
            // does not mean unsampleable.
            return searched && spots.isEmpty();
        }
    }

    private String fingerprint = "";
    private final Map<Identifier, Entry> entries = new HashMap<>();

    public Entry entry(Identifier biome) {
        // Creates the entry on demand; use peek where a missing entry must stay missing.
        return entries.computeIfAbsent(biome, k -> new Entry());
    }

    @Nullable
    public Entry peek(Identifier biome) {
        return entries.get(biome);
    }

    public Map<Identifier, Entry> entries() {
        return entries;
    }

    /**
     * Drops all measurements when the fingerprint differs from the stored one, and stores the new one.
     *
     * @return {@code true} when there was already something to discard.
     */
    public boolean checkFingerprint(String current) {
        if (current.equals(fingerprint)) {
            return false;
        }
        // Reports true only if entries were dropped, so a first fingerprint on fresh data is not
        // reported as a change.
        boolean had = !entries.isEmpty();
        entries.clear();
        fingerprint = current;
        setDirty();
        return had;
    }

    /**
     * Forgets all measurements.
     */
    public void clear() {
        entries.clear();
        setDirty();
    }

    // debug

    public void debugSetFingerprint(String value) {
        // Entries stay as they are. The next checkFingerprint compares against this value and
        // drops them if it differs.
        fingerprint = value;
    }

    public static BiomeSampleData load(CompoundTag tag) {
        BiomeSampleData data = new BiomeSampleData();
        data.fingerprint = tag.getStringOr("Fingerprint", "");
        CompoundTag biomes = tag.getCompoundOrEmpty("Biomes");
        for (String key : biomes.keySet()) {
            Identifier biome = Identifier.tryParse(key);
            // Keys that are not valid identifiers are skipped with their data.
            if (biome == null) continue;
            CompoundTag e = biomes.getCompoundOrEmpty(key);
            Entry entry = data.entry(biome);
            entry.own = e.getLongOr("Own", 0);
            entry.done = e.getIntOr("Done", 0);
            entry.searched = e.getBooleanOr("Searched", false);
            for (long chunk : e.getLongArray("Spots").orElse(new long[0])) {
                entry.spots.add(ChunkPos.unpack(chunk));
            }
            for (Tag t : e.getListOrEmpty("Blocks")) {
                // Every element of Blocks is expected to be a compound.
                CompoundTag b = (CompoundTag) t;
                Identifier block = Identifier.tryParse(b.getStringOr("Id", ""));
                if (block != null) {
                    entry.blocks.put(block, b.getLongOr("N", 0));
                }
            }
            // Clamped after the spots are read, because Done and Spots are stored separately.
            entry.done = Math.min(entry.done, entry.spots.size()); // never more counted than planned
        }
        return data;
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putString("Fingerprint", fingerprint);
        CompoundTag biomes = new CompoundTag();
        entries.forEach((biome, entry) -> {
            CompoundTag e = new CompoundTag();
            e.putLong("Own", entry.own);
            e.putInt("Done", entry.done);
            e.putBoolean("Searched", entry.searched);
            // Each ChunkPos is packed into one long; load unpacks it the same way.
            e.put("Spots", new LongArrayTag(entry.spots.stream().mapToLong(ChunkPos::pack).toArray()));
            ListTag blocks = new ListTag();
            for (Object2LongMap.Entry<Identifier> b : entry.blocks.object2LongEntrySet()) {
                CompoundTag t = new CompoundTag();
                t.putString("Id", b.getKey().toString());
                t.putLong("N", b.getLongValue());
                blocks.add(t);
            }
            e.put("Blocks", blocks);
            biomes.put(biome.toString(), e);
        });
        tag.put("Biomes", biomes);
        return tag;
    }
}
