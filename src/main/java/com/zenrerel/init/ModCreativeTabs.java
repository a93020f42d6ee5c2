/*
 * Builds the mod's single creative-mode tab and registers it through a deferred register under the
 * mod's namespace. The tab's title is a translation key, its icon is the basic satellite dish, and
 * its contents are listed by hand in a fixed order. Every item reference inside the builder is
 * wrapped in a lambda, so nothing is looked up until the game builds or shows the tab, by which
 * time the items registered in ModItems exist.
 */
package com.zenrerel.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Creative tabs for the mod.
 */
public final class ModCreativeTabs {

    /**
     * Holds the tab until the creative-tab registry event fires; the entry appears only once this
     * register is attached to the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "ender_laser_quarry");

    /**
     * Registered as main in the mod's namespace; the builder supplier runs once at registration,
     * while the icon and display lambdas run later, when the tab is shown or its contents are
     * rebuilt.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ender_laser_quarry"))
                    .icon(() -> ModItems.SATELLITE_DISH.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // Items appear in exactly this accept order, which differs from the field
                        // order in ModItems; an item registered there but not accepted here does
                        // not show in this tab, so each new item needs its own line.
                        output.accept(ModItems.SATELLITE_DISH.get());
                        output.accept(ModItems.ENHANCED_SATELLITE_DISH.get());
                        output.accept(ModItems.ENDER_SATELLITE_DISH.get());
                        output.accept(ModItems.SATELLITE_DISH_PLATING.get());
                        output.accept(ModItems.SATELLITE_DISH_PORT.get());
                        output.accept(ModItems.ENHANCED_SATELLITE_DISH_PLATING.get());
                        output.accept(ModItems.ENDER_SATELLITE_DISH_PLATING.get());
                        output.accept(ModItems.QUARRY_CONTROLLER.get());
                        output.accept(ModItems.ENHANCED_QUARRY_CONTROLLER.get());
                        output.accept(ModItems.ENDER_QUARRY_CONTROLLER.get());
                        output.accept(ModItems.LASER_LINKER.get());
                        output.accept(ModItems.LAUNCH_PAD.get());
                        output.accept(ModItems.LAUNCH_PAD_PLATING.get());
                        output.accept(ModItems.LAUNCH_PAD_PORT.get());
                        output.accept(ModItems.GROUND_RADAR.get());
                        output.accept(ModItems.PARABOLIC_DISH.get());
                        output.accept(ModItems.ROCKET_ENGINE.get());
                        output.accept(ModItems.FOCUSING_LENS.get());
                        output.accept(ModItems.LASER_EMITTER.get());
                        output.accept(ModItems.SIGNAL_TRANSCEIVER.get());
                        output.accept(ModItems.REFLECTOR_MIRROR.get());
                        output.accept(ModItems.CHORUS_GYROSCOPE.get());
                        output.accept(ModItems.VOID_REFLECTOR.get());
                        output.accept(ModItems.ROCKET.get());
                        output.accept(ModItems.SATELLITE.get());
                        output.accept(ModItems.ENHANCED_SATELLITE.get());
                        output.accept(ModItems.ENDER_SATELLITE.get());
                        output.accept(ModItems.VOID_SATELLITE.get());
                        output.accept(ModItems.CRYSTAL_OBELISK.get());
                        output.accept(ModItems.QUARRY_PLATING.get());
                        output.accept(ModItems.QUARRY_PORT.get());
                        output.accept(ModItems.ENHANCED_QUARRY_PLATING.get());
                        output.accept(ModItems.ENDER_QUARRY_PLATING.get());
                        output.accept(ModItems.PULSATING_LASER_CRYSTAL.get());
                        output.accept(ModItems.LASER_CRYSTAL.get());
                        output.accept(ModItems.VOID_LASER_CRYSTAL.get());
                        output.accept(ModItems.SPACE_CHERRY.get());
                        output.accept(ModItems.DEV_TRASH_CAN.get());
                        output.accept(ModItems.DEV_POWER.get());
                    })
                    .build());

    /**
     * No instances; the class only holds static registrations.
     */
    private ModCreativeTabs() {}
}
