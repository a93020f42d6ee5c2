/*
 * Exercises AsteroidField on its own, with a no-op change callback, against the test level.
 * refresh must fill the field with the configured number of asteroids inside a bounded square,
 * spaced by size. A later refresh keeps only asteroids that were started, analyzed or spared by
 * the predicate. take removes blocks up to what is left and drops an emptied asteroid. A saved and
 * reloaded field keeps counting ids from where it stopped. Biome picks must honour the nether
 * chance and skip biomes known to be unsampleable.
 */
package com.zenrerel.content.asteroid;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.asteroid.sampling.BiomeSampleData;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class AsteroidFieldTest {
    /**
     * This is the clearance each size needs around itself, and two asteroids must be at least the
     * sum of theirs apart. For example, SMALL beside LARGE needs 30 + 56 = 86 blocks.
     */
    private static int room(AsteroidSize size) {
        return switch (size) { case SMALL -> 30; case MEDIUM -> 44; case LARGE -> 56; };
    }

    @Test
    void refreshFillsTheFieldWithSpacedAsteroidsOfTheirSize() {
        var field = new AsteroidField(() -> {});
        field.refresh(TestGame.level(), RandomSource.create(1), id -> false);
        List<Asteroid> all = field.asteroids();
        assertEquals(QuarryConfig.VOID_ASTEROIDS.get(), all.size());
        for (Asteroid a : all) {
            // Both map coordinates must stay within 45 to 954. Here y is the second map axis, as
            // the spacing check uses it as dz.
            assertTrue(a.x() >= 45 && a.x() <= 954 && a.y() >= 45 && a.y() <= 954, a.toString());
            // A fresh asteroid holds exactly its size's block count and has none taken yet.
            assertEquals(a.size().blocks(), a.total());
            assertEquals(a.total(), a.remaining());
            assertNotEquals(Identifier.withDefaultNamespace("the_void"), a.biome());
            for (Asteroid b : all) {
                // Longs keep the squared distances from overflowing int. Comparing squares avoids
                // a square root.
                long dx = a.x() - b.x(), dz = a.y() - b.y(), need = room(a.size()) + room(b.size());
                // The a == b test skips comparing an asteroid with itself.
                assertTrue(a == b || dx * dx + dz * dz >= need * need, a + " near " + b);
            }
        }
    }

    @Test
    void refreshKeepsStartedAnalyzedAndSparedAsteroidsOnly() {
        var field = new AsteroidField(() -> {});
        var random = RandomSource.create(2);
        field.refresh(TestGame.level(), random, id -> false);
        // Taking one block from asteroid 1 marks it as started. Asteroid 2 is marked analyzed, and
        // the predicate on the next refresh spares asteroid 3.
        field.take(1, 1);
        field.setAnalyzed(2);
        field.refresh(TestGame.level(), random, id -> id == 3);
        var ids = field.asteroids().stream().map(Asteroid::id).toList();
        // The three kept asteroids come first, in id order.
        assertEquals(List.of(1, 2, 3), ids.subList(0, 3));
        // Every asteroid added by the second refresh must have an id above 30.
        assertTrue(ids.stream().skip(3).allMatch(id -> id > 30), ids.toString());
    }

    @Test
    void takeClampsToWhatRemainsAndSavedIdsAreNotReused() {
        var field = new AsteroidField(() -> {});
        var id = field.debugAdd(Identifier.withDefaultNamespace("plains"), 100).id();
        // Of 100 blocks, the first take of 60 gets all 60. The second gets only the 40 left, which
        // empties the asteroid and removes it. Any later take returns 0.
        assertEquals(60, field.take(id, 60));
        assertEquals(40, field.take(id, 60));
        assertNull(field.get(id));
        assertEquals(0, field.take(id, 1));
        var loaded = new AsteroidField(() -> {});
        loaded.load(field.save());
        // Numbering resumes at id + 1 even though that asteroid is gone, so the saved data keeps
        // the id counter and not just the live asteroids.
        assertEquals(id + 1, loaded.debugAdd(Identifier.withDefaultNamespace("plains"), 5).id());
    }

    @Test
    void biomesComeFromTheRolledDimensionAndSkipUnsampleableOnes() {
        var server = TestGame.GAME.server;
        var biomes = server.registryAccess().lookupOrThrow(Registries.BIOME);
        Identifier wastes = Identifier.withDefaultNamespace("nether_wastes");
        // This builds a saved entry marked searched with no counts and loads it as the nether
        // wastes entry, so nether wastes looks unsampleable to the field.
        CompoundTag failed = new CompoundTag();
        failed.putBoolean("Searched", true);
        CompoundTag saved = new CompoundTag();
        saved.put("Biomes", new CompoundTag());
        saved.getCompoundOrEmpty("Biomes").put(wastes.toString(), failed);
        var entries = BiomeSampleData.get(server).entries();
        // The previous live entry is kept so finally can put it back.
        var before = entries.put(wastes, BiomeSampleData.load(saved).peek(wastes));
        double chance = QuarryConfig.VOID_NETHER_CHANCE.get();
        // A chance of 1.0 makes every asteroid roll the nether, so every biome must carry the
        // nether tag, and nether wastes must still be skipped.
        QuarryConfig.VOID_NETHER_CHANCE.set(1.0);
        try {
            var field = new AsteroidField(() -> {});
            field.refresh(TestGame.level(), RandomSource.create(3), id -> false);
            for (Asteroid a : field.asteroids()) {
                assertNotEquals(wastes, a.biome());
                assertTrue(biomes.get(ResourceKey.create(Registries.BIOME, a.biome())).orElseThrow().is(BiomeTags.IS_NETHER));
            }
        } finally {
            QuarryConfig.VOID_NETHER_CHANCE.set(chance);
            // The entry is restored, or removed if there was none, so later tests see the real
            // sampling data.
            if (before == null) entries.remove(wastes); else entries.put(wastes, before);
        }
    }
}
