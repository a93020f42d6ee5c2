package com.zenrerel.content.controller;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

/// Remembers claim answers per chunk section for a short time, so that not
/// every block needs a fresh protection check.
final class ClaimCache {

    static final int RECHECK_TICKS = 100;
    private static final int MAX_SECTIONS = 512;

    /**
     * Each entry is (tick << 1) | allowed bit; -1 as default return marks a section with no
     * answer.
     */
    private final Long2LongOpenHashMap answers = new Long2LongOpenHashMap();

    ClaimCache() {
        answers.defaultReturnValue(-1L);
    }

    /// Returns 0, 1, or -1 when there is no current answer for the block's section.
    int lookup(BlockPos pos, long now) {
        long entry = answers.get(key(pos));
        // Example: allowed at tick 200 is stored as 401. At tick 299 the lookup returns 1, at tick
        // 300 it returns -1.
        if (entry < 0 || now - (entry >> 1) >= RECHECK_TICKS) {
            return -1;
        }
        return (int) (entry & 1L);
    }

    void put(BlockPos pos, long now, boolean allowed) {
        // The whole map is cleared instead of evicting single entries.
        if (answers.size() >= MAX_SECTIONS) {
            // Reset the whole map once it is full, to keep it bounded
            answers.clear();
        }
        answers.put(key(pos), (now << 1) | (allowed ? 1L : 0L));
    }

    void clear() {
        answers.clear();
    }

    /**
     * One key per 16x16x16 section, so Y matters as well as X and Z.
     */
    private static long key(BlockPos pos) {
        return SectionPos.asLong(
                SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getY()),
                SectionPos.blockToSectionCoord(pos.getZ()));
    }
}
