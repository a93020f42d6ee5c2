// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** The vanilla items the mod names, registered in {@link BuiltInRegistries#ITEM} on first use. */
public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item BEDROCK = registerBlock(Blocks.BEDROCK);
    public static final Item DEEPSLATE = registerBlock(Blocks.DEEPSLATE);
    public static final Item GRASS_BLOCK = registerBlock(Blocks.GRASS_BLOCK);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item HOPPER = registerBlock(Blocks.HOPPER);
    /**
     * Vanilla makes this a MapItem; here it is a plain Item.
     */
    public static final Item FILLED_MAP = registerItem("filled_map", Item::new, new Item.Properties());
    /**
     * Vanilla builds this on the netherite tool material, adding mining rules and fire resistance;
     * only durability and enchantability are set here.
     */
    public static final Item NETHERITE_PICKAXE = registerItem("netherite_pickaxe", Item::new,
            new Item.Properties().durability(2031).enchantable(15));
    public static final Item SPYGLASS = registerItem("spyglass", SpyglassItem::new, new Item.Properties().stacksTo(1));
    public static final Item BUCKET = registerItem("bucket", p -> new BucketItem(Fluids.EMPTY, p), new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = registerItem("water_bucket", p -> new BucketItem(Fluids.WATER, p),
            new Item.Properties().stacksTo(1));
    public static final Item LAVA_BUCKET = registerItem("lava_bucket", p -> new BucketItem(Fluids.LAVA, p),
            new Item.Properties().stacksTo(1));

    static {
        // Every other vanilla block gets its plain item form too, so mined blocks drop something.
        Set<Block> noItem = Set.of(Blocks.VOID_AIR, Blocks.CAVE_AIR, Blocks.WATER, Blocks.LAVA, Blocks.BUBBLE_COLUMN);
        List<Block> blocks = BuiltInRegistries.BLOCK.stream()
                .filter(block -> BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals(Identifier.DEFAULT_NAMESPACE))
                .filter(block -> !noItem.contains(block) && !Item.BY_BLOCK.containsKey(block))
                .toList();
        // Vanilla gives some blocks no item and many a special item class; here each gets a plain
        // BlockItem.
        blocks.forEach(Items::registerBlock);
    }

    private Items() {
    }

    private static Item registerBlock(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return registerItem(ResourceKey.create(Registries.ITEM, id), props -> new BlockItem(block, props),
                new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item registerItem(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        return registerItem(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)), factory, properties);
    }

    private static Item registerItem(ResourceKey<Item> key, Function<Item.Properties, Item> factory, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
