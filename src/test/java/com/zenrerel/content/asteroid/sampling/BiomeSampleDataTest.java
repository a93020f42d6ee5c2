/*
 * Checks how BiomeSampleData is stored. Counts planted on the live server are saved to the world
 * folder and read back by a fresh DimensionDataStorage over the same data folder, as a restarted
 * server would read them. A hand-made tag is then loaded to check two rules: Done is capped by the
 * planned spots, and a changed fingerprint clears the entries.
 */
package com.zenrerel.content.asteroid.sampling;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class BiomeSampleDataTest {
    /** The counts are written to the world folder and read back by a new server's storage. */
    @Test
    void countsSurviveARestart() throws ReflectiveOperationException {
        var server = TestGame.GAME.server;
        Identifier biome = Identifier.fromNamespaceAndPath("ender_laser_quarry", "test_saved");
        BiomeSampling.debugPut(server, biome, Map.of(Identifier.withDefaultNamespace("stone"), 90L,
                Identifier.withDefaultNamespace("iron_ore"), 10L));
        try {
            server.overworld().getDataStorage().saveAll();
            // TYPE is private, so it is read by reflection to ask the new storage for the same
            // data.
            var field = BiomeSampleData.class.getDeclaredField("TYPE");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            var type = (SavedDataType<BiomeSampleData>) field.get(null);
            var folder = DimensionType.getStorageFolder(Level.OVERWORLD, server.getWorldPath(LevelResource.ROOT));
            // The new storage has an empty cache, so this reads what saveAll wrote to disk.
            var loaded = new DimensionDataStorage(folder.resolve(LevelResource.DATA.getId()), server.registryAccess()).get(type);
            var saved = BiomeSampleData.get(server).peek(biome);
            var entry = loaded.peek(biome);
            assertEquals(saved.blocks(), entry.blocks());
            // Own is the total that was planted, 90 + 10 = 100.
            assertEquals(100, entry.own());
            assertEquals(saved.done(), entry.done());
            assertEquals(saved.planned(), entry.planned());
            assertTrue(entry.searched());
            // Data saved under the server's current fingerprint reports no change and keeps its
            // entries.
            assertFalse(loaded.checkFingerprint(BiomeSampling.fingerprint(server)));
            assertNotNull(loaded.peek(biome));
        } finally {
            BiomeSampling.debugForget(server, biome);
        }
    }

    @Test
    void aNewFingerprintDropsTheCountsAndDoneNeverExceedsThePlannedSpots() {
        CompoundTag entry = new CompoundTag();
        // Done is 5 but only 2 spots are listed, so loading caps done at 2.
        entry.putInt("Done", 5);
        entry.put("Spots", new LongArrayTag(new long[] {1, 2}));
        CompoundTag biomes = new CompoundTag();
        biomes.put("minecraft:plains", entry);
        CompoundTag tag = new CompoundTag();
        tag.putString("Fingerprint", "old");
        tag.put("Biomes", biomes);
        var data = BiomeSampleData.load(tag);
        assertEquals(2, data.peek(Identifier.withDefaultNamespace("plains")).done());
        // checkFingerprint returns true only when a stored fingerprint differs from the new one,
        // and then it empties the entries. A fresh instance with none stored returns false.
        assertFalse(data.checkFingerprint("old"));
        assertTrue(data.checkFingerprint("new"));
        assertTrue(data.entries().isEmpty());
        assertFalse(new BiomeSampleData().checkFingerprint("first"));
    }
}
