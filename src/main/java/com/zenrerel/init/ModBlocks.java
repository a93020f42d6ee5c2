/*
 * Registers every block of the mod under the "ender_laser_quarry" namespace and maps between
 * QuarryTier values and the tiered blocks. The satellite dish, dish plating, quarry controller and
 * quarry plating each have one block per tier, reached through the switch helpers; the reverse
 * helpers test a BlockState against each tier's block to recover its tier. Those lookups call
 * get() on the deferred blocks, so they work only after block registration has run. Most blocks
 * use machineProps, and plating and ports raise it to a higher strength.
 */
package com.zenrerel.init;

import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.controller.QuarryControllerBlock;
import com.zenrerel.content.dev.DevPowerBlock;
import com.zenrerel.content.dev.DevTrashCanBlock;
import com.zenrerel.content.dish.SatelliteDishBlock;
import com.zenrerel.content.dish.SatelliteDishPlatingBlock;
import com.zenrerel.content.launchpad.LaunchPadBlock;
import com.zenrerel.content.launchpad.LaunchPadPlatingBlock;
import com.zenrerel.content.obelisk.CrystalObeliskBlock;
import com.zenrerel.content.obelisk.QuarryPlatingBlock;
import com.zenrerel.content.port.QuarryPortBlock;
import com.zenrerel.content.port.StructurePortBlock;
import com.zenrerel.content.port.TieredPortBlock;
import com.zenrerel.content.radar.GroundRadarBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

public final class ModBlocks {

    /**
     * Block register; each registerBlock call passes the properties from its supplier into the
     * factory as p.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ender_laser_quarry");

    /** The quarry plating block for the given tier. */
    public static DeferredBlock<QuarryPlatingBlock> quarryPlating(QuarryTier tier) {
        // A switch expression over the enum with no default must be exhaustive, so adding a
        // QuarryTier constant fails to compile until every one of these helpers handles it.
        return switch (tier) {
            case BASIC -> QUARRY_PLATING;
            case ENHANCED -> ENHANCED_QUARRY_PLATING;
            case ENDER -> ENDER_QUARRY_PLATING;
        };
    }

    /** The tier of the quarry plating this block is, or null if none. */
    @Nullable
    public static QuarryTier quarryFloorTier(BlockState state) {
        // Walks the tiers in declaration order and returns the first whose plating block matches
        // the state.
        for (QuarryTier tier : QuarryTier.values()) {
            if (state.is(quarryPlating(tier).get())) return tier;
        }
        // Any other block, the quarry port included, gives null.
        return null;
    }

    /**
     * The tier this floor block counts as: a quarry port's own tier, otherwise the tier of its plating,
     * or null if it is neither.
     */
    @Nullable
    public static QuarryTier quarryFloorLook(BlockState state) {
        // A quarry port carries its tier as the TIER state property, so it counts as floor of that
        // tier on its own; a port with TIER set to ENDER yields ENDER without checking plating.
        if (state.is(QUARRY_PORT.get())) return state.getValue(TieredPortBlock.TIER);
        return quarryFloorTier(state);
    }

    /** The satellite dish frame tier this block forms, or null if none. */
    @Nullable
    public static QuarryTier dishFrameTier(BlockState state) {
        // Unlike quarryFloorLook, ports are not recognised here; only the three dish plating
        // blocks give a tier.
        for (QuarryTier tier : QuarryTier.values()) {
            if (state.is(dishPlating(tier).get())) return tier;
        }
        // Null for anything that is not dish plating.
        return null;
    }

    /**
     * Base properties: hardness 2.5 and blast resistance 8.0. Plating and port blocks chain
     * strength(3.0f, 12.0f) on top, replacing both values.
     */
    private static BlockBehaviour.Properties machineProps() {
        return BlockBehaviour.Properties.of().strength(2.5f, 8.0f);
    }

    // ---- Blocks ----

    /** One satellite dish controller per tier. */
    public static final DeferredBlock<SatelliteDishBlock> SATELLITE_DISH = BLOCKS.registerBlock(
            "satellite_dish", p -> new SatelliteDishBlock(QuarryTier.BASIC, p), ModBlocks::machineProps);
    /**
     * Same block class as the basic dish, with the tier fixed at construction.
     */
    public static final DeferredBlock<SatelliteDishBlock> ENHANCED_SATELLITE_DISH = BLOCKS.registerBlock(
            "enhanced_satellite_dish", p -> new SatelliteDishBlock(QuarryTier.ENHANCED, p), ModBlocks::machineProps);
    /**
     * Ender tier of the dish; the three dishes share one block entity type in ModBlockEntities.
     */
    public static final DeferredBlock<SatelliteDishBlock> ENDER_SATELLITE_DISH = BLOCKS.registerBlock(
            "ender_satellite_dish", p -> new SatelliteDishBlock(QuarryTier.ENDER, p), ModBlocks::machineProps);

    /** The satellite dish controller block for the given tier. */
    public static DeferredBlock<SatelliteDishBlock> dish(QuarryTier tier) {
        // Tier to dish controller, used where code holds a tier and needs the block.
        return switch (tier) {
            case BASIC -> SATELLITE_DISH;
            case ENHANCED -> ENHANCED_SATELLITE_DISH;
            case ENDER -> ENDER_SATELLITE_DISH;
        };
    }

    /** The satellite dish plating block for the given tier. */
    public static DeferredBlock<SatelliteDishPlatingBlock> dishPlating(QuarryTier tier) {
        // Tier to dish plating; dishFrameTier uses this map in reverse.
        return switch (tier) {
            case BASIC -> SATELLITE_DISH_PLATING;
            case ENHANCED -> ENHANCED_SATELLITE_DISH_PLATING;
            case ENDER -> ENDER_SATELLITE_DISH_PLATING;
        };
    }


    /** One quarry controller per tier. */
    public static final DeferredBlock<QuarryControllerBlock> QUARRY_CONTROLLER = BLOCKS.registerBlock(
            "quarry_controller", p -> new QuarryControllerBlock(QuarryTier.BASIC, p), ModBlocks::machineProps);
    /**
     * Enhanced quarry controller, a QuarryControllerBlock fixed to the ENHANCED tier.
     */
    public static final DeferredBlock<QuarryControllerBlock> ENHANCED_QUARRY_CONTROLLER = BLOCKS.registerBlock(
            "enhanced_quarry_controller", p -> new QuarryControllerBlock(QuarryTier.ENHANCED, p),
            ModBlocks::machineProps);
    /**
     * Ender quarry controller, fixed to the ENDER tier.
     */
    public static final DeferredBlock<QuarryControllerBlock> ENDER_QUARRY_CONTROLLER = BLOCKS.registerBlock(
            "ender_quarry_controller", p -> new QuarryControllerBlock(QuarryTier.ENDER, p),
            ModBlocks::machineProps);

    /** The quarry controller for the given tier. */
    public static DeferredBlock<QuarryControllerBlock> controller(QuarryTier tier) {
        // Tier to quarry controller.
        return switch (tier) {
            case BASIC -> QUARRY_CONTROLLER;
            case ENHANCED -> ENHANCED_QUARRY_CONTROLLER;
            case ENDER -> ENDER_QUARRY_CONTROLLER;
        };
    }

    /**
     * Id "launch_pad_controller", the same id the launch pad's block entity type uses.
     */
    public static final DeferredBlock<LaunchPadBlock> LAUNCH_PAD = BLOCKS.registerBlock(
            "launch_pad_controller", LaunchPadBlock::new, ModBlocks::machineProps);
    /**
     * Launch pad frame block, tougher than the controller itself.
     */
    public static final DeferredBlock<LaunchPadPlatingBlock> LAUNCH_PAD_PLATING = BLOCKS.registerBlock(
            "launch_pad_plating", LaunchPadPlatingBlock::new, () -> machineProps().strength(3.0f, 12.0f));
    /**
     * Uses plain machine properties.
     */
    public static final DeferredBlock<GroundRadarBlock> GROUND_RADAR = BLOCKS.registerBlock(
            "ground_radar", GroundRadarBlock::new, ModBlocks::machineProps);
    /**
     * noOcclusion keeps neighbouring faces rendered, and every state of the obelisk emits light
     * level 5.
     */
    public static final DeferredBlock<CrystalObeliskBlock> CRYSTAL_OBELISK = BLOCKS.registerBlock(
            "crystal_obelisk", CrystalObeliskBlock::new, () -> machineProps().noOcclusion().lightLevel(s -> 5));
    /**
     * Basic quarry plating, registered as "laser_quarry_plating"; quarryPlating(BASIC) returns it.
     */
    public static final DeferredBlock<QuarryPlatingBlock> QUARRY_PLATING = BLOCKS.registerBlock(
            "laser_quarry_plating", QuarryPlatingBlock::new, () -> machineProps().strength(3.0f, 12.0f));
    /**
     * Plain structure port bound to the launch pad structure, without a tier property.
     */
    public static final DeferredBlock<StructurePortBlock> LAUNCH_PAD_PORT = BLOCKS.registerBlock(
            "launch_pad_port", p -> new StructurePortBlock(StructurePortBlock.Structure.LAUNCH_PAD, p),
            () -> machineProps().strength(3.0f, 12.0f));
    /**
     * The quarry port, whose TIER property quarryFloorLook reads so the port counts as floor of
     * its tier.
     */
    public static final DeferredBlock<QuarryPortBlock> QUARRY_PORT = BLOCKS.registerBlock(
            "laser_quarry_port", QuarryPortBlock::new, () -> machineProps().strength(3.0f, 12.0f));
    /**
     * Basic dish plating; the enhanced and ender frame blocks below use the same class and differ
     * only by id.
     */
    public static final DeferredBlock<SatelliteDishPlatingBlock> SATELLITE_DISH_PLATING = BLOCKS.registerBlock(
            "satellite_dish_plating", SatelliteDishPlatingBlock::new,
            () -> machineProps().strength(3.0f, 12.0f));
    /** The satellite dish's structure port, a tiered port block. */
    public static final DeferredBlock<TieredPortBlock> SATELLITE_DISH_PORT = BLOCKS.registerBlock(
            "satellite_dish_port", p -> new TieredPortBlock(StructurePortBlock.Structure.SATELLITE_DISH, p),
            () -> machineProps().strength(3.0f, 12.0f));
    /** Tiered satellite dish frame blocks, beside the basic {@link #SATELLITE_DISH_PLATING}. */
    public static final DeferredBlock<SatelliteDishPlatingBlock> ENHANCED_SATELLITE_DISH_PLATING = BLOCKS.registerBlock(
            "enhanced_satellite_dish_plating", SatelliteDishPlatingBlock::new,
            () -> machineProps().strength(3.0f, 12.0f));
    /**
     * Ender dish plating, returned by dishPlating(ENDER).
     */
    public static final DeferredBlock<SatelliteDishPlatingBlock> ENDER_SATELLITE_DISH_PLATING = BLOCKS.registerBlock(
            "ender_satellite_dish_plating", SatelliteDishPlatingBlock::new,
            () -> machineProps().strength(3.0f, 12.0f));
    /** Tiered quarry plating, beside the basic {@link #QUARRY_PLATING}. */
    public static final DeferredBlock<QuarryPlatingBlock> ENHANCED_QUARRY_PLATING = BLOCKS.registerBlock(
            "enhanced_laser_quarry_plating", QuarryPlatingBlock::new, () -> machineProps().strength(3.0f, 12.0f));
    /**
     * Ender quarry plating, returned by quarryPlating(ENDER).
     */
    public static final DeferredBlock<QuarryPlatingBlock> ENDER_QUARRY_PLATING = BLOCKS.registerBlock(
            "ender_laser_quarry_plating", QuarryPlatingBlock::new, () -> machineProps().strength(3.0f, 12.0f));

    /** Creative trash can — voids items and fluids pushed into it. */
    public static final DeferredBlock<DevTrashCanBlock> DEV_TRASH_CAN = BLOCKS.registerBlock(
            "dev_trash_can", DevTrashCanBlock::new, ModBlocks::machineProps);
    /** Creative power supply — an infinite energy source. */
    public static final DeferredBlock<DevPowerBlock> DEV_POWER = BLOCKS.registerBlock(
            "dev_power", DevPowerBlock::new, ModBlocks::machineProps);

    /**
     * Not instantiable; the class only holds registry fields and lookups.
     */
    private ModBlocks() {}
}
