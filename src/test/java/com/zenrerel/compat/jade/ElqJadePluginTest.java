/*
 * Checks the status lines that the Jade integration builds for each machine. look runs the
 * plugin's server-side data provider for a position, then renders the client-side tooltip from
 * that data. One test builds the full demo and reads every machine and port. The other places lone
 * parts outside any structure and reads the lines saying what is missing. LEVEL is the shared
 * server level used by both.
 */
package com.zenrerel.compat.jade;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.content.demo.DemoCommand;
import com.zenrerel.init.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Jade, through its stand-in runtime, shows each machine's status lines. */
class ElqJadePluginTest {
    static final ServerLevel LEVEL = TestGame.level();

    /** What Jade shows for the looked-at block: the server provider's data, read by the client component. */
    static List<String> look(BlockPos pos) {
        var game = TestGame.GAME;
        // The server-side data is gathered for the server player, as the plugin's provider would
        // send it.
        var data = game.jade.serverData(LEVEL, game.player, pos);
        // The client level and player then render that data; each line is flattened to a plain
        // string, so tests compare text only.
        return game.jade.tooltip(game.client.level, game.client.player, pos, data).stream().map(Component::getString).toList();
    }

    @Test
    void eachMachineShowsItsStatus() {
        // This demo's origin in region 4 keeps it apart from the sites other tests build.
        BlockPos origin = new BlockPos(TestGame.region(4).getX() - 20, 200, 680);
        TestGame.moveTo(origin.offset(20, 0, 20));
        DemoCommand.build(LEVEL, origin);
        // Forty ticks let the demo's structures form and its machines power up before they are
        // inspected.
        TestGame.tick(40);
        BlockPos floor = DemoCommand.floor(origin), padCentre = DemoCommand.padCentre(origin);
        assertEquals(List.of("Enhanced Quarry Controller", "Click scanned chunks to queue them", "Laser Crystal: 100%"),
                look(floor.north(2)));
        List<String> obelisk = look(floor.above());
        // The regex accepts any single-digit powered count, because how many dishes are powered
        // can vary, while linked and max must both be 4.
        assertTrue(obelisk.get(1).matches("Dishes: \\d powered, 4 linked, max 4"), obelisk.toString());
        assertTrue(obelisk.contains("Laser Crystal: 100%"));
        List<String> dish = look(origin.offset(7, 0, 24));
        assertEquals(List.of("Enhanced Satellite Dish", "Powered"), dish.subList(0, 2));
        // The energy amounts may include thousands separators, hence the [0-9,]+ pattern.
        assertTrue(dish.get(3).matches("Energy: [0-9,]+ / [0-9,]+ µI"), dish.toString());
        List<String> pad = look(DemoCommand.padController(origin));
        assertEquals(List.of("Launch Pad", "In flight"), pad.subList(0, 2));
        assertTrue(pad.get(2).matches("Fuel: [0-9,]+ mB"), pad.toString());
        assertEquals(List.of("Ground Radar", "Idle"), look(padCentre.west(2)));
        assertEquals("Port of Crystal Obelisk", look(floor.east(2)).get(1));
        assertEquals("Port of Launch Pad", look(padCentre.east(2)).get(1));
    }

    @Test
    void partsOutsideAStructureShowWhatIsMissing() {
        BlockPos at = new BlockPos(TestGame.region(4).getX() + 600, 100, 900);
        TestGame.moveTo(at.north(3));
        List<Block> blocks = List.of(ModBlocks.QUARRY_PORT.get(), ModBlocks.SATELLITE_DISH.get(), ModBlocks.CRYSTAL_OBELISK.get(),
                ModBlocks.GROUND_RADAR.get(), Blocks.STONE);
        // The blocks are placed 3 apart going east, so block i is at east(3 * i) and the stone
        // ends up at east(12).
        for (int i = 0; i < blocks.size(); i++) LEVEL.setBlockAndUpdate(at.east(3 * i), blocks.get(i).defaultBlockState());
        TestGame.tick(20);
        assertEquals(List.of("Laser Quarry I/O Port", "Not part of a structure"), look(at));
        List<String> dish = look(at.east(3));
        assertEquals("Dish ring incomplete", dish.get(1));
        assertEquals("Not linked to an obelisk", dish.getLast());
        List<String> obelisk = look(at.east(6));
        assertEquals("No crystal", obelisk.getLast());
        assertFalse(obelisk.stream().anyMatch(l -> l.startsWith("Dishes")), obelisk.toString());
        assertEquals(List.of("Ground Radar", "No launch pad linked"), look(at.east(9)));
        // Stone, which is not one of the plugin's blocks, gets only its name line.
        assertEquals(1, look(at.east(12)).size(), "no status lines for another block");
    }
}
