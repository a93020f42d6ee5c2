// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.init.EIOBlockEntities;
import com.enderio.enderio.init.EIOBlocks;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOFluids;
import com.enderio.enderio.init.EIOItems;
import com.enderio.enderio.foundation.network.EIONetwork;
import com.enderio.enderio.foundation.tag.EIOTags;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * EnderIO's start, as the host would run it beside this mod: fills EnderIO's registers and
 * registers its capabilities on the mod bus. The stand-in game calls {@link #init} once.
 */
public final class EnderIO {
    public static final String MODID = "enderio";

    public static void init(IEventBus modBus) {
        EnderIORegistries.bootstrap();
        EIODataComponents.DATA_COMPONENT_TYPES.register(modBus);
        EIOFluids.FLUIDS.register(modBus);
        EIOBlocks.BLOCKS.register(modBus);
        EIOItems.ITEMS.register(modBus);
        EIOItems.ENDERGY_ITEMS.register(modBus);
        EIOBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        modBus.addListener(EnderIO::registerCapabilities);
        modBus.addListener(EIONetwork::register);
        // Binds these tags in code once common setup runs, whereas EnderIO ships them as data-pack
        // tag files loaded with the game's data.
        modBus.addListener(FMLCommonSetupEvent.class, event -> bindTags());
    }

    /**
     * Registers only the pressurized fluid tank's fluid handler and side config, plus the basic
     * item filter, whereas EnderIO registers these capabilities for all of its machines and filter
     * items.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, EIOBlockEntities.PRESSURIZED_FLUID_TANK.get(),
                (tank, side) -> tank.getFluidHandler(side));
        event.registerBlockEntity(EnderIOCapabilities.SIDE_CONFIG, EIOBlockEntities.PRESSURIZED_FLUID_TANK.get(),
                MachineBlockEntity.SIDE_CONFIG_PROVIDER::getCapability);
        event.registerItem(EnderIOCapabilities.ITEM_FILTER, (stack, context) -> stack.get(EIODataComponents.ITEM_FILTER),
                EIOItems.BASIC_ITEM_FILTER.get());
    }

    /** What EnderIO's data adds to the shared tags: its liquid XP, its wrench. */
    private static void bindTags() {
        ((MappedRegistry<Fluid>) BuiltInRegistries.FLUID).bindTag(Tags.Fluids.EXPERIENCE,
                List.of(BuiltInRegistries.FLUID.wrapAsHolder(EIOFluids.XP_JUICE.get())));
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).bindTag(EIOTags.Items.WRENCH,
                List.of(BuiltInRegistries.ITEM.wrapAsHolder(EIOItems.YETA_WRENCH.get())));
    }

    private EnderIO() {
    }
}
