/*
 * Checks that values the code derives follow the config: first at their defaults, then after
 * changing two settings. The changed settings are restored in a finally block, so later tests
 * still see the defaults even if an assertion fails. The last two checks confirm that an invalid
 * value and an out-of-range value are refused by throwing.
 */
package com.zenrerel.config;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.controller.MiningRules;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;

import java.util.Arrays;

import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The code reads the spec's defaults, a changed value changes what reads it, and ranges hold. */
class QuarryConfigTest {
    @Test
    void defaultsDriveTheCodeUntilChanged() {
        var level = TestGame.level();
        var stone = Blocks.STONE.defaultBlockState();
        // Per-tier maximum chunk counts; 9, 49 and 289 are the squares of 3, 7 and 17.
        assertEquals("[9, 49, 289]", Arrays.toString(Arrays.stream(QuarryTier.values()).mapToInt(QuarryTier::maxChunks).toArray()));
        assertEquals(14, SatelliteDishBlockEntity.blocksPerTick(3, QuarryTier.ENHANCED));
        assertEquals(165, MiningRules.energyCost(level, level.getSharedSpawnPos(), stone, 1.0));
        // Doubling blocks per tick takes the enhanced dish rate at 3 from 14 to 27; raising energy
        // per hardness from 10 to 20 takes the stone cost from 165 to 180.
        QuarryConfig.BLOCKS_PER_TICK.set(2);
        QuarryConfig.ENERGY_PER_HARDNESS.set(20);
        try {
            assertEquals(27, SatelliteDishBlockEntity.blocksPerTick(3, QuarryTier.ENHANCED));
            assertEquals(180, MiningRules.energyCost(level, level.getSharedSpawnPos(), stone, 1.0));
        } finally {
            // Puts back the defaults that the first assertions relied on.
            QuarryConfig.BLOCKS_PER_TICK.set(1);
            QuarryConfig.ENERGY_PER_HARDNESS.set(10);
        }
        assertThrows(IllegalArgumentException.class, () -> QuarryConfig.CLAIM_CHECK_MODE.set("per_chunk"));
        assertThrows(IllegalArgumentException.class, () -> QuarryConfig.tier(QuarryTier.BASIC).chunkRadius().set(33));
    }
}
