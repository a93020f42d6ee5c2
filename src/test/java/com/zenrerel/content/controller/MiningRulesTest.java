/*
 * Tests the mining rules in a live test level: which block states may be mined, what a block costs
 * and how enchantments scale that cost, which columns form the liquid wall ring around a chunk,
 * and how the mining floor is worked out.
 */
package com.zenrerel.content.controller;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.init.ModBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

/** The rules mining rests on: what may be mined and its cost, the wall ring, the surface floor. */
class MiningRulesTest {
    @Test
    void onlyPlainBlocksAreMinedAndHardnessAndEnchantmentsSetTheCost() {
        var level = TestGame.level();
        BlockPos pos = TestGame.region(2).above(50);
        // The test position is 50 blocks above a corner of region 2.
        assertTrue(MiningRules.canMine(level, pos, Blocks.STONE.defaultBlockState()));
        // Air, liquids, bedrock, block entities such as chests, and the mod's own plating are all
        // refused.
        for (var state : new net.minecraft.world.level.block.state.BlockState[] {Blocks.AIR.defaultBlockState(),
                Blocks.WATER.defaultBlockState(), Blocks.BEDROCK.defaultBlockState(), Blocks.CHEST.defaultBlockState(),
                ModBlocks.QUARRY_PLATING.get().defaultBlockState()}) {
            assertFalse(MiningRules.canMine(level, pos, state), state.toString());
        }
        // Water cannot be mined but still has a cost, and the scale argument is part of that cost.
        assertEquals(150, MiningRules.energyCost(level, pos, Blocks.WATER.defaultBlockState(), 2.0));
        assertEquals(165, MiningRules.energyCost(level, pos, Blocks.STONE.defaultBlockState(), 1.0));
        var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        ItemEnchantments.Mutable silk = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        silk.set(enchantments.getOrThrow(Enchantments.SILK_TOUCH), 1);
        ItemEnchantments.Mutable mending = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        mending.set(enchantments.getOrThrow(Enchantments.MENDING), 1);
        // Silk touch raises the cost scale to 1.5, while an enchantment with no effect on mining,
        // such as mending, leaves it at 1.0.
        assertEquals(1.5, MiningRules.enchantCostScale(silk.toImmutable()));
        assertEquals(1.0, MiningRules.enchantCostScale(mending.toImmutable()));
    }

    @Test
    void wallRingIsTheSixtyEightColumnsAroundTheChunk() {
        ChunkPos chunk = new ChunkPos(3, -2);
        Set<BlockPos> ring = new HashSet<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Every column must sit exactly one block outside the chunk edge: dx and dz are negative
        // inside the chunk's span and 1 just outside, so their maximum is 1 on the ring.
        for (int column = 0; column < LiquidWall.COLUMNS; column++) {
            LiquidWall.setPos(pos, chunk, column, 7);
            int dx = Math.max(chunk.getMinBlockX() - pos.getX(), pos.getX() - chunk.getMaxBlockX());
            int dz = Math.max(chunk.getMinBlockZ() - pos.getZ(), pos.getZ() - chunk.getMaxBlockZ());
            assertEquals(1, Math.max(dx, dz), pos.toString());
            ring.add(pos.immutable());
        }
        // Four sides of 16 plus four corners gives 68 distinct positions; a repeated column would
        // make the set smaller.
        assertEquals(68, ring.size());
    }

    @Test
    void surfaceFloorFollowsTheGeneratedGroundAStepAtATime() {
        var level = TestGame.level();
        ChunkPos chunk = new ChunkPos(260, 40);
        MiningFloor floor = new MiningFloor(level, chunk, DepthMode.SURFACE, 60);
        // The surface floor is computed in steps: compute returns false three times before it
        // reports done.
        for (int step = 0; step < 3; step++) assertFalse(floor.compute(level));
        assertTrue(floor.compute(level));
        int lowest = Integer.MAX_VALUE;
        // Index i maps to local x = i & 15 and z = i >> 4; each entry is the generated ground
        // height, raised to at least the floor of 60.
        for (int i = 0; i < 256; i++) {
            int ground = level.getChunkSource().getGenerator().getBaseHeight(chunk.getBlockX(i & 15), chunk.getBlockZ(i >> 4),
                    Heightmap.Types.OCEAN_FLOOR_WG, level, level.getChunkSource().randomState());
            assertEquals(Math.max(60, ground), floor.at(i));
            lowest = Math.min(lowest, floor.at(i));
        }
        assertEquals(lowest, floor.lowest());
        // A fixed Y level finishes in one compute call and is flat at 60.
        MiningFloor fixed = new MiningFloor(level, chunk, DepthMode.Y_LEVEL, 60);
        assertTrue(fixed.compute(level));
        assertEquals(60, fixed.lowest());
        // matches compares the chunk, the mode and the Y together, so a different Y means the
        // floor must be computed again.
        assertTrue(fixed.matches(chunk, DepthMode.Y_LEVEL, 60));
        assertFalse(fixed.matches(chunk, DepthMode.Y_LEVEL, 61));
    }
}
