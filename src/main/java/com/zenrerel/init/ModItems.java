/*
 * Registers the mod's items through one deferred item register: block forms of blocks from
 * ModBlocks, plain crafting parts, and custom item classes for the linker, rocket, cherry,
 * satellites and laser crystals. Block items go through one helper so their registry names and
 * translation keys follow their blocks. Satellites and crystals are built with a QuarryTier, and
 * satellite(tier) maps a tier back to its satellite holder. Static fields initialise top to
 * bottom, so entries are added in field order, and reading a ModBlocks field here loads that class
 * first.
 */
package com.zenrerel.init;

import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.TooltipBlockItem;
import com.zenrerel.content.asteroid.SpaceCherryItem;
import com.zenrerel.content.linker.LaserLinkerItem;
import com.zenrerel.content.obelisk.LaserCrystalItem;
import com.zenrerel.content.obelisk.VoidLaserCrystalItem;
import com.zenrerel.content.satellite.RocketItem;
import com.zenrerel.content.satellite.SatelliteItem;


import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item registrations.
 */
public final class ModItems {

    /**
     * All holders below share this register; their get() works only after the item registry event
     * has run.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("ender_laser_quarry");

    /** Block-form item: the registry name follows the block. */
    private static DeferredItem<BlockItem> blockItem(DeferredBlock<?> block) {
        // Takes its registry name from the block's id path, so the item and block share an id such
        // as satellite_dish. block.get() sits inside the factory, so the block is resolved only
        // when the item is built, after blocks are registered; useBlockDescriptionPrefix makes the
        // item use the block's translation key instead of an item key.
        return ITEMS.registerItem(
                block.getId().getPath(),
                props -> new TooltipBlockItem(block.get(), props),
                Item.Properties::useBlockDescriptionPrefix);
    }

    // ---- Satellite dishes, one per quarry tier ----

    public static final DeferredItem<BlockItem> SATELLITE_DISH = blockItem(ModBlocks.SATELLITE_DISH);
    public static final DeferredItem<BlockItem> ENHANCED_SATELLITE_DISH =
            blockItem(ModBlocks.ENHANCED_SATELLITE_DISH);
    public static final DeferredItem<BlockItem> ENDER_SATELLITE_DISH =
            blockItem(ModBlocks.ENDER_SATELLITE_DISH);

    // ---- Quarry controllers, one per quarry tier, and the laser linker ----

    public static final DeferredItem<BlockItem> QUARRY_CONTROLLER = blockItem(ModBlocks.QUARRY_CONTROLLER);
    public static final DeferredItem<BlockItem> ENHANCED_QUARRY_CONTROLLER =
            blockItem(ModBlocks.ENHANCED_QUARRY_CONTROLLER);
    public static final DeferredItem<BlockItem> ENDER_QUARRY_CONTROLLER =
            blockItem(ModBlocks.ENDER_QUARRY_CONTROLLER);

    /**
     * The linker is limited to one per stack, as are the rocket and each satellite.
     */
    public static final DeferredItem<LaserLinkerItem> LASER_LINKER =
            ITEMS.registerItem("laser_linker", LaserLinkerItem::new, () -> new Item.Properties().stacksTo(1));

    // ---- Launch pad, ground radar and dev blocks ----

    public static final DeferredItem<BlockItem> LAUNCH_PAD = blockItem(ModBlocks.LAUNCH_PAD);
    public static final DeferredItem<BlockItem> LAUNCH_PAD_PLATING = blockItem(ModBlocks.LAUNCH_PAD_PLATING);
    public static final DeferredItem<BlockItem> GROUND_RADAR = blockItem(ModBlocks.GROUND_RADAR);
    public static final DeferredItem<BlockItem> DEV_TRASH_CAN = blockItem(ModBlocks.DEV_TRASH_CAN);
    public static final DeferredItem<BlockItem> DEV_POWER = blockItem(ModBlocks.DEV_POWER);

    // ---- Crafting components and the rocket ----

    public static final DeferredItem<Item> PARABOLIC_DISH = ITEMS.registerSimpleItem("parabolic_dish");
    /**
     * Plain Item instances with default properties, registered under their given names with no
     * custom class.
     */
    public static final DeferredItem<Item> ROCKET_ENGINE = ITEMS.registerSimpleItem("rocket_engine");
    public static final DeferredItem<Item> FOCUSING_LENS = ITEMS.registerSimpleItem("focusing_lens");
    public static final DeferredItem<Item> LASER_EMITTER = ITEMS.registerSimpleItem("laser_emitter");
    public static final DeferredItem<Item> SIGNAL_TRANSCEIVER = ITEMS.registerSimpleItem("signal_transceiver");
    public static final DeferredItem<Item> REFLECTOR_MIRROR = ITEMS.registerSimpleItem("reflector_mirror");
    public static final DeferredItem<Item> CHORUS_GYROSCOPE = ITEMS.registerSimpleItem("chorus_gyroscope");
    public static final DeferredItem<Item> VOID_REFLECTOR = ITEMS.registerSimpleItem("void_reflector");
    /**
     * RocketItem's constructor takes the properties directly, so a constructor reference serves as
     * the factory.
     */
    public static final DeferredItem<RocketItem> ROCKET = ITEMS.registerItem(
            "rocket", RocketItem::new, () -> new Item.Properties().stacksTo(1));

    // ---- Space ----

    public static final DeferredItem<SpaceCherryItem> SPACE_CHERRY = ITEMS.registerItem(
            "space_cherry", SpaceCherryItem::new, SpaceCherryItem::properties);

    // ---- Satellite items, one per quarry tier ----
    // The void satellite uses the Ender tier with its void flag set

    public static final DeferredItem<SatelliteItem> SATELLITE = ITEMS.registerItem(
            "satellite",
            props -> new SatelliteItem(QuarryTier.BASIC, props),
            () -> new Item.Properties().stacksTo(1));
    /**
     * Higher tiers differ here only by tier argument and rarity, which colours the item name;
     * UNCOMMON, RARE and EPIC rise with the tier.
     */
    public static final DeferredItem<SatelliteItem> ENHANCED_SATELLITE = ITEMS.registerItem(
            "enhanced_satellite",
            props -> new SatelliteItem(QuarryTier.ENHANCED, props),
            () -> new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final DeferredItem<SatelliteItem> ENDER_SATELLITE = ITEMS.registerItem(
            "ender_satellite",
            props -> new SatelliteItem(QuarryTier.ENDER, props),
            () -> new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    /**
     * Passes true for the extra flag with the ENDER tier, so it shares the Ender tier but is a
     * separate item; satellite(QuarryTier.ENDER) still returns ENDER_SATELLITE, never this one.
     */
    public static final DeferredItem<SatelliteItem> VOID_SATELLITE = ITEMS.registerItem(
            "void_satellite",
            props -> new SatelliteItem(QuarryTier.ENDER, true, props),
            () -> new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    /** The satellite item matching the given quarry tier. */
    public static DeferredItem<SatelliteItem> satellite(QuarryTier tier) {
        // The switch lists each tier with no default, so adding a QuarryTier constant fails to
        // compile until a case is added here; a null tier throws NullPointerException.
        return switch (tier) {
            case BASIC -> SATELLITE;
            case ENHANCED -> ENHANCED_SATELLITE;
            case ENDER -> ENDER_SATELLITE;
        };
    }

    // ---- Obelisk ----

    public static final DeferredItem<BlockItem> CRYSTAL_OBELISK = blockItem(ModBlocks.CRYSTAL_OBELISK);

    // ---- Quarry plating and ports ----

    public static final DeferredItem<BlockItem> QUARRY_PLATING = blockItem(ModBlocks.QUARRY_PLATING);
    public static final DeferredItem<BlockItem> LAUNCH_PAD_PORT = blockItem(ModBlocks.LAUNCH_PAD_PORT);
    public static final DeferredItem<BlockItem> QUARRY_PORT = blockItem(ModBlocks.QUARRY_PORT);

    // ---- Dish and quarry plating per tier ----

    public static final DeferredItem<BlockItem> SATELLITE_DISH_PLATING = blockItem(ModBlocks.SATELLITE_DISH_PLATING);
    /**
     * Declared after the satellite items, so these dish parts come late in registration order even
     * though the creative tab lists them right after the dishes.
     */
    public static final DeferredItem<BlockItem> SATELLITE_DISH_PORT = blockItem(ModBlocks.SATELLITE_DISH_PORT);
    public static final DeferredItem<BlockItem> ENHANCED_SATELLITE_DISH_PLATING =
            blockItem(ModBlocks.ENHANCED_SATELLITE_DISH_PLATING);
    public static final DeferredItem<BlockItem> ENDER_SATELLITE_DISH_PLATING =
            blockItem(ModBlocks.ENDER_SATELLITE_DISH_PLATING);
    public static final DeferredItem<BlockItem> ENHANCED_QUARRY_PLATING =
            blockItem(ModBlocks.ENHANCED_QUARRY_PLATING);
    public static final DeferredItem<BlockItem> ENDER_QUARRY_PLATING =
            blockItem(ModBlocks.ENDER_QUARRY_PLATING);

    // ---- Laser crystals ----

    public static final DeferredItem<LaserCrystalItem> PULSATING_LASER_CRYSTAL =
            ITEMS.registerItem("pulsating_laser_crystal",
                    props -> new LaserCrystalItem(QuarryTier.BASIC, props),
                    () -> new Item.Properties().durability(LaserCrystalItem.PULSATING_DURABILITY).rarity(Rarity.UNCOMMON));
    /**
     * Each crystal takes its durability from a constant on LaserCrystalItem; giving an item
     * durability also limits its stack to one, so no stacksTo call is needed.
     */
    public static final DeferredItem<LaserCrystalItem> LASER_CRYSTAL = ITEMS.registerItem(
            "laser_crystal",
            props -> new LaserCrystalItem(QuarryTier.ENHANCED, props),
            () -> new Item.Properties().durability(LaserCrystalItem.LASER_DURABILITY).rarity(Rarity.EPIC));
    /**
     * The void crystal uses its own class through a constructor reference, so it takes no tier
     * argument here, unlike the other two crystals.
     */
    public static final DeferredItem<VoidLaserCrystalItem> VOID_LASER_CRYSTAL = ITEMS.registerItem(
            "void_laser_crystal", VoidLaserCrystalItem::new,
            () -> new Item.Properties().durability(LaserCrystalItem.VOID_DURABILITY).rarity(Rarity.EPIC));

    /**
     * Not instantiable; all members are static.
     */
    private ModItems() {}
}
