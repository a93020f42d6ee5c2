/*
 * Checks that cherry groves grow space cherries and plains do not. It also checks that nextGap
 * draws gaps of at least 1, following a geometric law whose mean is the given one-in value, with
 * inputs of 1 and 0 both giving a gap of 1.
 */
package com.zenrerel.content.asteroid;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class SpaceCherriesTest {
    @Test
    void cherryBiomesGrowThem() {
        var server = TestGame.GAME.server;
        assertTrue(SpaceCherries.grows(server, Identifier.withDefaultNamespace("cherry_grove")));
        assertFalse(SpaceCherries.grows(server, Identifier.withDefaultNamespace("plains")));
    }

    @Test
    void gapsAreGeometricWithTheMeanOfOneIn() {
        var random = RandomSource.create(5);
        assertEquals(1, SpaceCherries.nextGap(random, 1));
        // A one-in of 0 is treated like 1, so the gap is always 1.
        assertEquals(1, SpaceCherries.nextGap(random, 0));
        long sum = 0, ones = 0;
        for (int i = 0; i < 100_000; i++) {
            long gap = SpaceCherries.nextGap(random, 8);
            assertTrue(gap >= 1);
            sum += gap;
            if (gap == 1) ones++;
        }
        // A geometric law with p = 1/8 has mean 8 and a 1/8 chance of a gap of 1. Over 100,000
        // draws these must land within 0.1 and 0.01.
        assertEquals(8.0, sum / 100_000.0, 0.1);
        assertEquals(1 / 8.0, ones / 100_000.0, 0.01);
    }
}
