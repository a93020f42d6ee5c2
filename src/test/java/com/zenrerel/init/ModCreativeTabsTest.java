/*
 * Builds the mod's creative tab with the default feature flags and the test level's registries, as
 * the game does before showing it, then compares the listed item ids, the title and the icon with
 * fixed values.
 */
package com.zenrerel.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenrerel.TestGame;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;

import org.junit.jupiter.api.Test;

/** The creative tab, built as the game builds it, lists the mod's items in the code's order. */
class ModCreativeTabsTest {
    @Test
    void tabListsEveryItemOfTheModInOrder() {
        var registries = TestGame.level().registryAccess();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("ender_laser_quarry", "main"));
        // The true argument is the permissions flag, so entries reserved for operators would be
        // listed too.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true, registries));
        // Ids are cut down to their path. An item from another namespace keeps its prefix and so
        // cannot match the list below.
        List<String> listed = tab.getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().replace("ender_laser_quarry:", "")).toList();
        // Both order and count are checked, so any item added to the tab must also be inserted
        // here in its place.
        assertEquals(Arrays.asList(("satellite_dish enhanced_satellite_dish ender_satellite_dish satellite_dish_plating"
                + " satellite_dish_port enhanced_satellite_dish_plating ender_satellite_dish_plating quarry_controller"
                + " enhanced_quarry_controller ender_quarry_controller laser_linker launch_pad_controller launch_pad_plating"
                + " launch_pad_port ground_radar parabolic_dish rocket_engine focusing_lens laser_emitter"
                + " signal_transceiver reflector_mirror chorus_gyroscope void_reflector rocket satellite"
                + " enhanced_satellite ender_satellite void_satellite crystal_obelisk laser_quarry_plating laser_quarry_port"
                + " enhanced_laser_quarry_plating ender_laser_quarry_plating pulsating_laser_crystal laser_crystal"
                + " void_laser_crystal space_cherry dev_trash_can dev_power").split(" ")), listed);
        assertEquals("Ender Laser Quarry", tab.getDisplayName().getString());
        // The icon is the plain satellite dish.
        assertEquals(ModItems.SATELLITE_DISH.get(), tab.getIconItem().getItem());
    }
}
