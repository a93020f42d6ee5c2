/*
 * Checks that ClaimCache keeps one verdict per 16-block section until RECHECK_TICKS have passed,
 * and that it holds a bounded number of sections.
 */
package com.zenrerel.content.controller;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class ClaimCacheTest {
    @Test
    void verdictsHoldPerSectionUntilTheRecheck() {
        ClaimCache cache = new ClaimCache();
        assertEquals(-1, cache.lookup(BlockPos.ZERO, 0));
        cache.put(new BlockPos(1, 2, 3), 10, false);
        cache.put(new BlockPos(1, 18, 3), 10, true);
        // lookup returns -1 for unknown, 0 for denied and 1 for allowed; (15,15,15) shares a
        // section with (1,2,3), and the verdict still holds one tick before the recheck.
        assertEquals(0, cache.lookup(new BlockPos(15, 15, 15), 10 + ClaimCache.RECHECK_TICKS - 1));
        assertEquals(1, cache.lookup(new BlockPos(0, 16, 0), 20));
        // Block x -1 belongs to section x -1, so it has no verdict.
        assertEquals(-1, cache.lookup(new BlockPos(-1, 2, 3), 20));
        assertEquals(-1, cache.lookup(BlockPos.ZERO, 10 + ClaimCache.RECHECK_TICKS));
        // The 510 new sections plus the two earlier ones make 512 entries, and the first of the
        // new ones is still found.
        for (int i = 0; i < 510; i++) cache.put(new BlockPos(16 * (i + 1), 0, 0), 30, true);
        assertEquals(1, cache.lookup(new BlockPos(16, 0, 0), 30));
        // One more section pushes the first of the 510 out, so its lookup reports unknown again.
        cache.put(new BlockPos(0, 0, 16), 30, true);
        assertEquals(-1, cache.lookup(new BlockPos(16, 0, 0), 30));
    }
}
