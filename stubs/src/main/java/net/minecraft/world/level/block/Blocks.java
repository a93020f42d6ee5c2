// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * The vanilla blocks this stand-in knows: those the mod names, those the generator places, and
 * the chest and signs of the demo. Each registers itself in {@link BuiltInRegistries#BLOCK}.
 */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, props().air().noCollision().replaceable().noLootTable());
    public static final Block VOID_AIR = register("void_air", Block::new, props().air().noCollision().replaceable().noLootTable());
    public static final Block CAVE_AIR = register("cave_air", Block::new, props().air().noCollision().replaceable().noLootTable());
    public static final Block COBBLESTONE = register("cobblestone", Block::new, rock(MapColor.STONE, 2.0f, 6.0f));
    public static final Block STONE = register("stone", Block::new, rock(MapColor.STONE, 1.5f, 6.0f).dropsLike(COBBLESTONE));
    public static final Block GRANITE = register("granite", Block::new, rock(MapColor.DIRT, 1.5f, 6.0f));
    public static final Block DIORITE = register("diorite", Block::new, rock(MapColor.QUARTZ, 1.5f, 6.0f));
    public static final Block ANDESITE = register("andesite", Block::new, rock(MapColor.STONE, 1.5f, 6.0f));
    public static final Block DIRT = register("dirt", Block::new, props().mapColor(MapColor.DIRT).strength(0.5f));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new,
            props().mapColor(MapColor.GRASS).strength(0.6f).dropsLike(DIRT));
    public static final Block BEDROCK = register("bedrock", Block::new,
            props().mapColor(MapColor.STONE).strength(-1.0f, 3600000.0f).noLootTable());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            props().mapColor(MapColor.WATER).noCollision().replaceable().liquid().strength(100.0f).noLootTable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            props().mapColor(MapColor.FIRE).noCollision().replaceable().liquid().strength(100.0f).noLootTable()
                    .lightLevel(s -> 15));
    /**
     * Sand and gravel are plain blocks here and never fall, unlike Minecraft's falling blocks.
     */
    public static final Block SAND = register("sand", Block::new, props().mapColor(MapColor.SAND).strength(0.5f));
    public static final Block GRAVEL = register("gravel", Block::new, props().mapColor(MapColor.STONE).strength(0.6f));
    public static final Block COAL_ORE = ore("coal_ore", MapColor.STONE);
    public static final Block DEEPSLATE_COAL_ORE = ore("deepslate_coal_ore", MapColor.DEEPSLATE);
    public static final Block IRON_ORE = ore("iron_ore", MapColor.STONE);
    public static final Block DEEPSLATE_IRON_ORE = ore("deepslate_iron_ore", MapColor.DEEPSLATE);
    public static final Block COPPER_ORE = ore("copper_ore", MapColor.STONE);
    public static final Block DEEPSLATE_COPPER_ORE = ore("deepslate_copper_ore", MapColor.DEEPSLATE);
    public static final Block GOLD_ORE = ore("gold_ore", MapColor.STONE);
    public static final Block DEEPSLATE_GOLD_ORE = ore("deepslate_gold_ore", MapColor.DEEPSLATE);
    public static final Block REDSTONE_ORE = ore("redstone_ore", MapColor.STONE);
    public static final Block DEEPSLATE_REDSTONE_ORE = ore("deepslate_redstone_ore", MapColor.DEEPSLATE);
    public static final Block LAPIS_ORE = ore("lapis_ore", MapColor.STONE);
    public static final Block DEEPSLATE_LAPIS_ORE = ore("deepslate_lapis_ore", MapColor.DEEPSLATE);
    public static final Block DIAMOND_ORE = ore("diamond_ore", MapColor.STONE);
    public static final Block DEEPSLATE_DIAMOND_ORE = ore("deepslate_diamond_ore", MapColor.DEEPSLATE);
    public static final Block EMERALD_ORE = ore("emerald_ore", MapColor.STONE);
    public static final Block DEEPSLATE_EMERALD_ORE = ore("deepslate_emerald_ore", MapColor.DEEPSLATE);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", Block::new, rock(MapColor.DEEPSLATE, 3.5f, 6.0f));
    public static final Block DEEPSLATE = register("deepslate", Block::new,
            rock(MapColor.DEEPSLATE, 3.0f, 6.0f).dropsLike(COBBLED_DEEPSLATE));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", Block::new, rock(MapColor.DEEPSLATE, 3.5f, 6.0f));
    public static final Block TUFF = register("tuff", Block::new, rock(MapColor.TERRACOTTA_WHITE, 1.5f, 6.0f));
    public static final Block SMOOTH_STONE = register("smooth_stone", Block::new, rock(MapColor.STONE, 2.0f, 6.0f));
    public static final Block INFESTED_STONE = register("infested_stone", p -> new InfestedBlock(STONE, p),
            props().mapColor(MapColor.STONE).strength(0.75f, 0.0f));
    public static final Block NETHERRACK = register("netherrack", Block::new, rock(MapColor.NETHER, 0.4f, 0.4f));
    public static final Block NETHER_QUARTZ_ORE = ore("nether_quartz_ore", MapColor.NETHER);
    public static final Block NETHER_GOLD_ORE = ore("nether_gold_ore", MapColor.NETHER);
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Block::new, rock(MapColor.COLOR_BLACK, 30.0f, 1200.0f));
    public static final Block NETHER_BRICKS = register("nether_bricks", Block::new, rock(MapColor.NETHER, 2.0f, 6.0f));
    public static final Block SOUL_SAND = register("soul_sand", Block::new, props().mapColor(MapColor.COLOR_BROWN).strength(0.5f));
    public static final Block BASALT = register("basalt", Block::new, rock(MapColor.COLOR_BLACK, 1.25f, 4.2f));
    public static final Block BLACKSTONE = register("blackstone", Block::new, rock(MapColor.COLOR_BLACK, 1.5f, 6.0f));
    public static final Block GLOWSTONE = register("glowstone", Block::new,
            props().mapColor(MapColor.SAND).strength(0.3f).lightLevel(s -> 15));
    public static final Block END_STONE = register("end_stone", Block::new, rock(MapColor.SAND, 3.0f, 9.0f));
    public static final Block SHROOMLIGHT = register("shroomlight", Block::new,
            props().mapColor(MapColor.COLOR_RED).strength(1.0f).lightLevel(s -> 15));
    /**
     * The mushroom blocks are plain blocks here, without the six side properties that Minecraft's
     * huge mushroom blocks carry.
     */
    public static final Block MUSHROOM_STEM = register("mushroom_stem", Block::new, props().mapColor(MapColor.WOOD).strength(0.2f));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", Block::new,
            props().mapColor(MapColor.COLOR_RED).strength(0.2f));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", Block::new,
            props().mapColor(MapColor.DIRT).strength(0.2f));
    /**
     * A plain block here, with no drag property and no pushing or pulling of entities, unlike
     * Minecraft's bubble column.
     */
    public static final Block BUBBLE_COLUMN = register("bubble_column", Block::new,
            props().mapColor(MapColor.WATER).noCollision().replaceable().liquid().noLootTable());
    public static final Block CHEST = register("chest", ChestBlock::new, props().mapColor(MapColor.WOOD).strength(2.5f));
    /** A plain block standing in for the hopper (it moves no items here). */
    public static final Block HOPPER = register("hopper", Block::new,
            props().mapColor(MapColor.STONE).strength(3.0f, 4.8f).requiresCorrectToolForDrops().noOcclusion());
    public static final Block OAK_SIGN = register("oak_sign", StandingSignBlock::new,
            props().mapColor(MapColor.WOOD).noCollision().strength(1.0f));
    public static final Block DARK_OAK_SIGN = register("dark_oak_sign", StandingSignBlock::new,
            props().mapColor(MapColor.COLOR_BROWN).noCollision().strength(1.0f));

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }

    private static BlockBehaviour.Properties rock(MapColor color, float hardness, float resistance) {
        return props().mapColor(color).strength(hardness, resistance).requiresCorrectToolForDrops();
    }

    private static Block ore(String name, MapColor color) {
        // Ores are plain blocks here, so they give no experience when mined, and redstone ore has
        // no lit property, unlike Minecraft.
        return register(name, Block::new, rock(color, color == MapColor.DEEPSLATE ? 4.5f : 3.0f, 3.0f));
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    private Blocks() {}
}
