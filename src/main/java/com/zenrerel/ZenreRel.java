package com.zenrerel;

import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.init.ModBlockEntities;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModCreativeTabs;
import com.zenrerel.init.ModDataComponents;
import com.zenrerel.init.ModItems;
import com.zenrerel.init.ModMenus;
import com.zenrerel.init.ModRecipes;
import com.zenrerel.init.ModTickets;
import com.zenrerel.init.ModTriggers;
import com.zenrerel.network.ModNetwork;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

import org.slf4j.Logger;

/**
 * The Ender Laser Quarry mod entry point. Annotated with {@code @Mod} so the
 * loader finds it and hands over the event buses.
 */
@Mod(ZenreRel.MOD_ID)
public class ZenreRel {
    // The single source of truth for the mod id. Used for registry namespaces,
    // resource locations, and anywhere else the id must match.
    // The namespace for this mod's item/model/block resources.
    public static final String MOD_ID = "ender_laser_quarry";

    // A logger so we can report things to latest.log and the dev console.
    public static final Logger LOGGER = LogUtils.getLogger();

    // Ticket controller owned by the mod that keeps quarry controllers and launch pads loaded.
    // On load, tickets whose owner no longer wants them are removed.
    public static final TicketController CHUNK_TICKETS = new TicketController(
            rl("quarry"),
            (level, helper) -> helper.getBlockTickets().forEach((owner, tickets) -> {
                // The owner is the block position the tickets were registered under. The block
                // entity there may now be missing or of another type.
                BlockEntity be = level.getBlockEntity(owner);
                if (be instanceof QuarryControllerBlockEntity controller) {
                    // A controller that still keeps its chunks leaves every ticket for this owner
                    // in place. The return only ends this owner's entry.
                    if (controller.keepsChunksAfterLoad()) {
                        return;
                    }
                    // The controller drops its own record of its tickets. Control then falls
                    // through, so the tickets are removed below.
                    controller.forgetTickets();
                }
                // A launch pad that still wants its chunks loaded keeps its tickets.
                if (level.getBlockEntity(owner) instanceof LaunchPadBlockEntity pad
                        && pad.wantsSelfLoad()) {
                    return;
                }
                // Reached for a missing block entity, any other type, a controller that no longer
                // keeps chunks, or a pad not self-loading. All tickets for this owner go.
                helper.removeAllTickets(owner);
            }));

    /**
     * This constructor is invoked reflectively by the loader. {@code IEventBus}
     * is the bus for mod-lifecycle events; {@code ModContainer} gives access to
     * the mod info and lets us register config specs.
     *
     * @param modEventBus  The mod event bus — subscribe to FML/registration events here.
     * @param modContainer The mod container — use to register configs and metadata.
     */
    public ZenreRel(IEventBus modEventBus, ModContainer modContainer) {
        // --- Registration: hand each DeferredRegister its bus so it can fire at the right time.
        ModBlocks.BLOCKS.register(modEventBus);
        // Every register call runs in the constructor, so each registry is attached before the
        // registry events on this bus fire.
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModCreativeTabs.TABS.register(modEventBus);
        ModRecipes.SERIALIZERS.register(modEventBus);
        ModDataComponents.COMPONENTS.register(modEventBus);
        ModTriggers.TRIGGERS.register(modEventBus);
        ModTickets.TICKETS.register(modEventBus);

        // --- Capabilities live on the block-entity *type*, so they must be registered on
        // the mod bus after block entity types exist.
        modEventBus.addListener(ModBlockEntities::registerCapabilities);

        // Network payload handlers.
        modEventBus.addListener(ModNetwork::register);

        // The ticket controller has to be registered to be used.
        modEventBus.addListener(RegisterTicketControllersEvent.class,
                event -> event.register(CHUNK_TICKETS));

        // --- Config: COMMON config spec.
        modContainer.registerConfig(ModConfig.Type.COMMON, QuarryConfig.SPEC);
    }

    /** Convenience: a resource location inside this mod's namespace. */
    public static Identifier rl(final String path) {
        // For example, rl("quarry") gives the id "ender_laser_quarry:quarry".
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
