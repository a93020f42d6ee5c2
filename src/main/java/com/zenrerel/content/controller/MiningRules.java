package com.zenrerel.content.controller;

import com.zenrerel.config.QuarryConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Stateless rules of the quarry's block breaking: what may be mined, liquids, energy cost and
 * the tool used for drops.
 */
public final class MiningRules {

    private static final Direction[] DIRECTIONS = Direction.values();

    public static final int SILENT = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /** Whether a block belongs to this mod, resolved by registry namespace once per block. */
    private static final Map<Block, Boolean> OUR_BLOCKS = new ConcurrentHashMap<>();

    /** The pickaxe each distinct enchantment set gets, built once and reused. */
    private static final Map<ItemEnchantments, ItemStack> MINING_TOOLS = new ConcurrentHashMap<>();

    /**
     * Destructible by the quarry: not air or liquid, not ours, with a non-negative hardness,
     * and without a block entity unless the config allows mining those.
     */
    public static boolean canMine(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.isAir() || isLiquid(state)) return false;
        if (isOurBlock(state.getBlock())) return false;
        if (state.getDestroySpeed(level, pos) < 0f) return false; // bedrock, barriers, portals
        // A block with a block entity is minable only when the config allows it.
        return !state.hasBlockEntity() || QuarryConfig.MINE_BLOCK_ENTITIES.get();
    }

    private static boolean isOurBlock(Block block) {
        // The namespace lookup runs once per block type. Later calls read the cached result.
        return OUR_BLOCKS.computeIfAbsent(block, b ->
                BuiltInRegistries.BLOCK.getKey(b).getNamespace()
                        .equals("ender_laser_quarry"));
    }

    /** A liquid block or a bubble column. */
    public static boolean isLiquid(BlockState state) {
        return state.getBlock() instanceof LiquidBlock || state.is(Blocks.BUBBLE_COLUMN);
    }

    /** Any liquid: the block itself (including waterlogged) or its fluid state. */
    public static boolean hasLiquid(BlockState state) {
        return isLiquid(state) || !state.getFluidState().isEmpty();
    }

    /** True if any neighbour except the one below holds liquid. */
    public static boolean holdsBackLiquid(ServerLevel level, BlockPos pos) {
        // Reuses one mutable position for the neighbour lookups.
        BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();
        for (Direction direction : DIRECTIONS) {
            // The neighbour below is skipped, so liquid underneath never counts as held back.
            if (direction != Direction.DOWN
                    && hasLiquid(level.getBlockState(neighbor.setWithOffset(pos, direction)))) {
                return true;
            }
        }
        return false;
    }

    /** The energy a block costs to break: a base rate plus hardness, multiplied by the tool's
     *  cost factor. Air and liquids cost the base rate alone. */
    public static int energyCost(ServerLevel level, BlockPos pos, BlockState state, double factor) {
        if (state.isAir() || isLiquid(state)) return QuarryConfig.ENERGY_PER_BLOCK.get();
        // Negative hardness is clamped to 0, so unbreakable blocks cost only the base rate if
        // asked.
        float hardness = Math.max(0f, state.getDestroySpeed(level, pos));
        // For example, a base of 10, 5 per hardness, hardness 3 and factor 2 gives (10 + 15) * 2 =
        // 50. The rounded long is capped at Integer.MAX_VALUE before the cast.
        return (int) Math.min(Integer.MAX_VALUE, Math.round((QuarryConfig.ENERGY_PER_BLOCK.get()
                + hardness * QuarryConfig.ENERGY_PER_HARDNESS.get()) * factor));
    }

    /** The cost factor of a dig tool: silk touch or fortune apply the configured multiplier. */
    public static double enchantCostScale(ItemEnchantments enchantments) {
        boolean costly = enchantments.keySet().stream().anyMatch(ench ->
                ench.is(Enchantments.SILK_TOUCH) || ench.is(Enchantments.FORTUNE));
        return costly ? QuarryConfig.ENCHANT_COST_MULTIPLIER.get() : 1.0;
    }

    /** The highest world-surface height over all columns of the chunk. */
    public static int highestBlock(LevelChunk chunk) {
        // Starting at the chunk's minimum Y means a chunk with no blocks reports that minimum.
        int top = chunk.getMinY();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                top = Math.max(top, chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z));
            }
        }
        return top;
    }

    /**
     * A netherite pickaxe carrying the given enchantments, for deriving drops. Pooled per
     * enchantment set and shared.
     */
    public static ItemStack miningTool(ItemEnchantments enchantments) {
        // Bounded cache: cleared wholesale once it grows past 32 sets.
        if (MINING_TOOLS.size() > 32) MINING_TOOLS.clear();
        // Equal enchantment sets receive the same stack instance, so callers must not modify the
        // returned tool.
        return MINING_TOOLS.computeIfAbsent(enchantments, enchants -> {
            ItemStack tool = new ItemStack(Items.NETHERITE_PICKAXE);
            tool.set(DataComponents.ENCHANTMENTS, enchants);
            return tool;
        });
    }

    private MiningRules() {
    }
}
