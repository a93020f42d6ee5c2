/*
 * Registers one menu type each for the satellite dish, quarry controller, launch pad and crystal
 * obelisk.
 */
package com.zenrerel.init;

import com.zenrerel.content.controller.QuarryControllerMenu;
import com.zenrerel.content.dish.SatelliteDishMenu;
import com.zenrerel.content.launchpad.LaunchPadMenu;
import com.zenrerel.content.obelisk.CrystalObeliskMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types.
 */
public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "ender_laser_quarry");

    /**
     * IMenuTypeExtension.create builds a menu type whose client-side factory also receives the
     * buffer of extra data the server writes when opening the menu, so each menu class needs a
     * constructor that takes that buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SatelliteDishMenu>> SATELLITE_DISH =
            MENUS.register("satellite_dish", () -> IMenuTypeExtension.create(SatelliteDishMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<QuarryControllerMenu>> QUARRY_CONTROLLER =
            MENUS.register("quarry_controller", () -> IMenuTypeExtension.create(QuarryControllerMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<LaunchPadMenu>> LAUNCH_PAD =
            MENUS.register("launch_pad", () -> IMenuTypeExtension.create(LaunchPadMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<CrystalObeliskMenu>> CRYSTAL_OBELISK =
            MENUS.register("crystal_obelisk", () -> IMenuTypeExtension.create(CrystalObeliskMenu::new));

    /**
     * Static holders only; never instantiated.
     */
    private ModMenus() {}
}
