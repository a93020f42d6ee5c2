/*
 * Drives BiomeSampling on the live test server by planting hand-built entries as if they had been
 * loaded after a restart. One entry holds exactly the quick spots, all counted, and must go on
 * refining up to the full spot count. The other is an urgent request for a biome whose spots were
 * all counted without finding a block, and it must fail within a few ticks. Each test forgets its
 * biome and restores the changed setting in finally.
 */
package com.zenrerel.content.asteroid.sampling;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.config.QuarryConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class BiomeSamplingTest {
    /** An entry saved with exactly quickSpots spots, all counted, is refined after a restart. */
    @Test
    void refiningAfterARestartGoesOnPastTheQuickSpots() {
        var server = TestGame.GAME.server;
        Identifier savanna = Identifier.withDefaultNamespace("savanna");
        int quick = BiomeSampling.quickSpots();
        int full = QuarryConfig.SAMPLING_FULL_SPOTS.get();
        // Full is set to quick + 2, so refining must plan and count two spots beyond the saved
        // ones.
        QuarryConfig.SAMPLING_FULL_SPOTS.set(quick + 2);
        try {
            long[] spots = new long[quick];
            // The spots lie 40 chunks apart along x and are stored as packed chunk positions.
            for (int i = 0; i < quick; i++) spots[i] = new ChunkPos(i * 40, 0).pack();
            CompoundTag entry = new CompoundTag();
            entry.putInt("Done", quick);
            entry.putLong("Own", 1);
            entry.put("Spots", new LongArrayTag(spots));
            CompoundTag biomes = new CompoundTag();
            biomes.put(savanna.toString(), entry);
            CompoundTag saved = new CompoundTag();
            saved.put("Biomes", biomes);
            BiomeSampleData data = BiomeSampleData.get(server);
            // Putting a loaded entry into the live data is how the test stands in for data read
            // after a restart.
            data.entries().put(savanna, BiomeSampleData.load(saved).peek(savanna));
            var loaded = data.peek(savanna);
            // The wait ends once the entry is searched and no sampling is running, or after 2000
            // ticks.
            for (int i = 0; i < 2000 && !(loaded.searched() && !BiomeSampling.isSampling(savanna)); i++) TestGame.tick(1);
            assertTrue(loaded.searched());
            // When refining ends, every planned spot has been counted.
            assertEquals(loaded.planned(), loaded.done());
            assertFalse(BiomeSampling.isSampling(savanna));
        } finally {
            QuarryConfig.SAMPLING_FULL_SPOTS.set(full);
            BiomeSampling.debugForget(server, savanna);
        }
    }

    /** An urgent biome whose every spot is counted without one block of it fails, so it no longer defers the rest. */
    @Test
    void anUrgentBiomeCountedWithoutItsBlocksFails() {
        var server = TestGame.GAME.server;
        Identifier desert = Identifier.withDefaultNamespace("desert");
        CompoundTag entry = new CompoundTag();
        // Both listed spots are counted and the entry is marked searched, yet it holds no block
        // counts.
        entry.putInt("Done", 2);
        entry.putBoolean("Searched", true);
        entry.put("Spots", new LongArrayTag(new long[] {new ChunkPos(0, 0).pack(), new ChunkPos(40, 0).pack()}));
        CompoundTag biomes = new CompoundTag();
        biomes.put(desert.toString(), entry);
        CompoundTag saved = new CompoundTag();
        saved.put("Biomes", biomes);
        try {
            BiomeSampleData.get(server).entries().put(desert, BiomeSampleData.load(saved).peek(desert));
            BiomeSampling.request(server, desert);
            // Three ticks are enough for the request to reach the FAILED state.
            TestGame.tick(3);
            assertEquals(BiomeSampling.State.FAILED, BiomeSampling.status(server, desert).state());
        } finally {
            BiomeSampling.debugForget(server, desert);
        }
    }
}
