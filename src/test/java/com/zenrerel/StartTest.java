/*
 * Checks that the mod boots into the shared game. Its registries must hold the expected number of
 * entries in the mod's namespace. Its subscribers must have added a command, the sampling levels,
 * menu screens and block entity renderers. A right-click on dish plating must open the dish's menu
 * and screen. All tests use the one game from TestGame, so state such as an open container carries
 * over between them unless a test closes it.
 */
package com.zenrerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zenrerel.client.screen.SatelliteDishScreen;
import com.zenrerel.content.asteroid.sampling.SamplingDimensions;
import com.zenrerel.content.dish.SatelliteDishMenu;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInGame;

import org.junit.jupiter.api.Test;

/** The host loads the mod, its registers fill and every subscriber hears its events. */
class StartTest {
    private final StandInGame game = TestGame.GAME;

    private static long ours(Registry<?> registry) {
        // Counts registry ids whose namespace is the mod id, leaving out vanilla entries and those
        // of other mods.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(ZenreRel.MOD_ID)).count();
    }

    @Test
    void registersHoldTheModsEntries() {
        // The counts are exact, so adding or removing any registration of a kind fails this test
        // until its number is updated.
        assertEquals(21, ours(BuiltInRegistries.BLOCK));
        assertEquals(39, ours(BuiltInRegistries.ITEM));
        assertEquals(7, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(4, ours(BuiltInRegistries.MENU));
        assertEquals(1, ours(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(1, ours(BuiltInRegistries.RECIPE_SERIALIZER));
        assertEquals(3, ours(BuiltInRegistries.DATA_COMPONENT_TYPE));
        assertEquals(1, ours(BuiltInRegistries.TRIGGER_TYPES));
        assertEquals(2, ours(BuiltInRegistries.TICKET_TYPE));
    }

    @Test
    void subscribersReceiveTheirEvents() {
        assertNotNull(game.server.getCommands().getDispatcher().getRoot().getChild("elq"));
        for (var key : java.util.List.of(SamplingDimensions.OVERWORLD, SamplingDimensions.NETHER, SamplingDimensions.END)) {
            // Each sampling dimension key must resolve to a loaded server level; the key's text
            // names any that is missing.
            assertNotNull(game.server.getLevel(key), key.toString());
        }
        for (var menu : java.util.List.of(ModMenus.QUARRY_CONTROLLER, ModMenus.SATELLITE_DISH, ModMenus.LAUNCH_PAD,
                ModMenus.CRYSTAL_OBELISK)) {
            assertNotNull(MenuScreens.getConstructor(menu.get()));
        }
        for (var block : java.util.List.of(ModBlocks.SATELLITE_DISH, ModBlocks.QUARRY_CONTROLLER, ModBlocks.LAUNCH_PAD,
                ModBlocks.GROUND_RADAR, ModBlocks.CRYSTAL_OBELISK)) {
            var state = block.get().defaultBlockState();
            // Building a block entity straight from the block, at the origin and with no level, is
            // enough to ask the dispatcher for its renderer.
            var blockEntity = ((net.minecraft.world.level.block.EntityBlock) block.get()).newBlockEntity(BlockPos.ZERO, state);
            assertNotNull(game.client.getBlockEntityRenderDispatcher().getRenderer(blockEntity), block.getId().toString());
        }
    }

    @Test
    void rightClickOnAFrameBlockOpensItsCoresMenu() {
        ServerLevel level = TestGame.level();
        BlockPos dish = TestGame.region(0).offset(6, 0, 6);
        // The player stands three blocks west so the chunk around the dish is loaded and ticking.
        TestGame.moveTo(dish.west(3));
        level.setBlockAndUpdate(dish, ModBlocks.SATELLITE_DISH.get().defaultBlockState());
        BlockPos plating = dish.east();
        level.setBlockAndUpdate(plating, ModBlocks.SATELLITE_DISH_PLATING.get().defaultBlockState());
        // The click lands on the plating, not the dish, so passing means plating hands the click
        // on to its core's menu.
        TestGame.use(plating, ItemStack.EMPTY);
        assertInstanceOf(SatelliteDishMenu.class, game.player.containerMenu);
        assertInstanceOf(SatelliteDishScreen.class, game.client.screen);
        // Closing the menu keeps it out of later tests that share the same player.
        game.player.closeContainer();
    }
}
