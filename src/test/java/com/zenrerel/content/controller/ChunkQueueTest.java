/*
 * Walks a ChunkQueue through adding, its duplicate check, block lookup, advancing, removing around
 * the current entry, rewinding and clearing.
 */
package com.zenrerel.content.controller;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class ChunkQueueTest {
    @Test
    void removingBeforeTheCurrentChunkKeepsItCurrent() {
        ChunkQueue queue = new ChunkQueue();
        for (int x = 0; x < 3; x++) queue.add(new ChunkPos(x, -1));
        // The repeated chunk is ignored, as the three-entry encoding shows.
        queue.add(new ChunkPos(1, -1));
        assertEquals("0,-1;1,-1;2,-1", queue.encoded());
        // Block x 31 lies in chunk x 1 and block z -1 in chunk z -1, so this block is in a queued
        // chunk; at z 0 it falls in chunk z 0, which is not queued.
        assertTrue(queue.containsBlock(new BlockPos(31, 70, -1)));
        assertFalse(queue.containsBlock(new BlockPos(31, 70, 0)));
        queue.advance();
        queue.advance();
        // After two advances the current entry is (2,-1); removing an earlier entry must not shift
        // the current one.
        assertTrue(queue.remove(new ChunkPos(0, -1)));
        assertEquals(new ChunkPos(2, -1), queue.current());
        assertTrue(queue.remove(new ChunkPos(2, -1)));
        assertTrue(queue.isFinished());
        assertNull(queue.current());
        // Rewinding returns to the first remaining chunk, (1,-1).
        queue.rewind();
        assertEquals(new ChunkPos(1, -1), queue.current());
        assertEquals(List.of(new ChunkPos(1, -1)), queue.chunks());
        queue.clear();
        assertFalse(queue.isFinished());
        assertEquals("", queue.encoded());
    }
}
