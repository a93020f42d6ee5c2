/*
 * Plants hand-made sampled block counts for a made-up biome, then checks how AsteroidComposition
 * turns them into parts. Each part carries its share, vein length and ore and host flags, listed
 * from most to least common. The test then draws 20,000 veins and checks that the mined volume
 * reproduces those shares. The planted counts are forgotten in finally, so the shared server's
 * sampling data is left as found.
 */
package com.zenrerel.content.asteroid;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.content.asteroid.sampling.BiomeSampling;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class AsteroidCompositionTest {
    @Test
    void sharesVeinsAndDrawsFollowTheSampledCounts() {
        var server = TestGame.GAME.server;
        Identifier biome = Identifier.fromNamespaceAndPath("ender_laser_quarry", "test_rock");
        // The "gone:block" id names no block, so the parts must leave it out, and its 5000 must
        // not count toward any share. The rest total 650 + 50 + 240 + 60 = 1000, which gives stone
        // 0.65 and iron 0.06.
        BiomeSampling.debugPut(server, biome, Map.of(
                Identifier.withDefaultNamespace("stone"), 650L,
                Identifier.withDefaultNamespace("dirt"), 50L,
                Identifier.withDefaultNamespace("netherrack"), 240L,
                Identifier.withDefaultNamespace("iron_ore"), 60L,
                Identifier.fromNamespaceAndPath("gone", "block"), 5000L));
        try {
            var parts = AsteroidComposition.of(server, biome).parts();
            // Four parts remain, ordered by count: stone 650, netherrack 240, iron 60, dirt 50.
            assertEquals(4, parts.size());
            var stone = parts.get(0);
            var rack = parts.get(1);
            var iron = parts.get(2);
            var dirt = parts.get(3);
            assertEquals(Blocks.STONE, stone.state().getBlock());
            assertEquals(0.65, stone.share(), 1e-9);
            assertEquals(Blocks.DIRT, dirt.state().getBlock());
            assertEquals(Blocks.IRON_ORE, iron.state().getBlock());
            assertEquals(0.06, iron.share(), 1e-9);
            assertEquals(48, stone.vein());
            assertEquals(48, rack.vein());
            assertEquals(6, iron.vein());
            assertEquals(24, dirt.vein());
            assertTrue(iron.ore() && !iron.host());
            assertTrue(!stone.ore() && !stone.host() && !dirt.host());
            assertTrue(!rack.ore() && rack.host());

            Map<Block, Integer> volume = new HashMap<>();
            // The fixed seed makes the draw sequence repeat on every run.
            var random = RandomSource.create(4);
            var rock = AsteroidComposition.of(server, biome);
            for (int i = 0; i < 20_000; i++) {
                var vein = rock.nextVein(random);
                // Each vein adds its length, so shares are compared by blocks drawn and not by the
                // number of veins.
                volume.merge(vein.state().getBlock(), vein.length(), Integer::sum);
            }
            int total = volume.values().stream().mapToInt(Integer::intValue).sum();
            for (var part : parts) {
                // Each part's share of the drawn volume must be within 0.02 of its sampled share.
                assertEquals(part.share(), volume.get(part.state().getBlock()) / (double) total, 0.02, part.toString());
            }
        } finally {
            // This runs even when an assertion fails, so the made-up biome never stays in the
            // server's data.
            BiomeSampling.debugForget(server, biome);
        }
    }
}
