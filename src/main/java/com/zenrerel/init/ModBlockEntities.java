/*
 * Registers the mod's block entity types and their capabilities. Each type is tied to the blocks
 * that may host it, so several tiered or port blocks share one type where their block entities
 * share a class. registerCapabilities exposes item, fluid, energy and Ender IO side-config
 * handlers on structure ports, and fixed void or infinite-energy handlers on the two creative dev
 * blocks.
 */
package com.zenrerel.init;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.dev.DevPowerBlock;
import com.zenrerel.content.dev.DevTrashCanBlock;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.content.port.StructurePortBlockEntity;
import com.zenrerel.content.radar.GroundRadarBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.energy.InfiniteEnergyHandler;

/**
 * Holder for registry entries only; everything is static.
 */
public final class ModBlockEntities {

    /**
     * Entries are created lazily by their suppliers, so the ModBlocks lookups inside them run only
     * when NeoForge fills the block entity registry, after blocks exist; nothing is registered
     * unless this register is attached to the mod event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ender_laser_quarry");

    /** One type serves all three tier variants — their block entities share one class. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SatelliteDishBlockEntity>> SATELLITE_DISH =
            BLOCK_ENTITY_TYPES.register("satellite_dish", () -> new BlockEntityType<>(SatelliteDishBlockEntity::new,
                    ModBlocks.SATELLITE_DISH.get(), ModBlocks.ENHANCED_SATELLITE_DISH.get(),
                    ModBlocks.ENDER_SATELLITE_DISH.get()));

    /**
     * Like the dish, all three controller tiers build the same QuarryControllerBlockEntity class,
     * so code that needs the tier must read it from the block rather than from this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuarryControllerBlockEntity>> QUARRY_CONTROLLER =
            BLOCK_ENTITY_TYPES.register("quarry_controller", () -> new BlockEntityType<>(
                    QuarryControllerBlockEntity::new, ModBlocks.QUARRY_CONTROLLER.get(),
                    ModBlocks.ENHANCED_QUARRY_CONTROLLER.get(), ModBlocks.ENDER_QUARRY_CONTROLLER.get()));

    /**
     * Built for the dev power block's nested Entity class; its only capability is the infinite
     * energy handler registered at the end of registerCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DevPowerBlock.Entity>> DEV_POWER =
            BLOCK_ENTITY_TYPES.register("dev_power", () -> new BlockEntityType<>(DevPowerBlock.Entity::new,
                    ModBlocks.DEV_POWER.get()));

    /**
     * The id "launch_pad_controller" matches the launch pad block's id in ModBlocks rather than
     * the field name.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaunchPadBlockEntity>> LAUNCH_PAD =
            BLOCK_ENTITY_TYPES.register("launch_pad_controller", () -> new BlockEntityType<>(
                    LaunchPadBlockEntity::new, ModBlocks.LAUNCH_PAD.get()));

    /**
     * Single-block types: only the block passed here may host this entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GroundRadarBlockEntity>> GROUND_RADAR =
            BLOCK_ENTITY_TYPES.register("ground_radar", () -> new BlockEntityType<>(
                    GroundRadarBlockEntity::new, ModBlocks.GROUND_RADAR.get()));
    /**
     * Hosted only by the crystal obelisk block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrystalObeliskBlockEntity>> CRYSTAL_OBELISK =
            BLOCK_ENTITY_TYPES.register("crystal_obelisk",
                    () -> new BlockEntityType<>(CrystalObeliskBlockEntity::new, ModBlocks.CRYSTAL_OBELISK.get()));
    /** One type serves every structure port — their block entities share one class. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StructurePortBlockEntity>> STRUCTURE_PORT =
            BLOCK_ENTITY_TYPES.register("structure_port", () -> new BlockEntityType<>(
                    StructurePortBlockEntity::new, ModBlocks.LAUNCH_PAD_PORT.get(), ModBlocks.QUARRY_PORT.get(),
                    ModBlocks.SATELLITE_DISH_PORT.get()));

    /** Registers the capabilities of the structure ports and the dev blocks. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side is passed straight to the port, so each port decides per face what item
        // handler, if any, it exposes.
        event.registerBlockEntity(Capabilities.Item.BLOCK, STRUCTURE_PORT.get(),
                (port, side) -> port.getItemHandler(side));
        // Same per-side delegation for fluids.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, STRUCTURE_PORT.get(),
                (port, side) -> port.getFluidHandler(side));
        // And for energy, so one port type can act as item, fluid or energy I/O depending on its
        // own configuration.
        event.registerBlockEntity(Capabilities.Energy.BLOCK, STRUCTURE_PORT.get(),
                (port, side) -> port.getEnergyStorage(side));
        // Ports reuse Ender IO's machine side-config provider.
        event.registerBlockEntity(EnderIOCapabilities.SIDE_CONFIG, STRUCTURE_PORT.get(),
                MachineBlockEntity.SIDE_CONFIG_PROVIDER::getCapability);

        // The creative trash can voids items and fluids from any side.
        event.registerBlock(Capabilities.Item.BLOCK, (level, pos, state, blockEntity, side) -> DevTrashCanBlock.ITEM_VOID,
                ModBlocks.DEV_TRASH_CAN.get());
        // Registered on the block itself, with no block entity needed; every position and side
        // receive the same FLUID_VOID object, as items receive ITEM_VOID.
        event.registerBlock(Capabilities.Fluid.BLOCK, (level, pos, state, blockEntity, side) -> DevTrashCanBlock.FLUID_VOID,
                ModBlocks.DEV_TRASH_CAN.get());
        // And the creative power supply offers infinite energy from any side.
        event.registerBlockEntity(Capabilities.Energy.BLOCK, DEV_POWER.get(),
                (entity, side) -> InfiniteEnergyHandler.INSTANCE);
    }

    /**
     * Not instantiable; the class only holds registry fields.
     */
    private ModBlockEntities() {}
}
