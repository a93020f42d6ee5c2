/*
 * Follows one ghost pad through its life. A demo site with a satellite in orbit is built, and the
 * client is moved out of its range. The test checks that the far satellite is drawn where the
 * later report places it. It then checks that the ghost stops drawing some time after the pad is
 * broken and reports end. Frames are read with RenderersTest's frame and count helpers.
 */
package com.zenrerel.client;

import static com.zenrerel.client.render.RenderersTest.count;
import static com.zenrerel.client.render.RenderersTest.frame;
import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.demo.DemoCommand;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The server's satellite reports make, update and expire ghost pads that draw far flights. */
class RemoteSatellitesTest {
    static final String SATELLITE = "entity_cutout:ender_satellite.png";

    @Test
    void reportsKeepAGhostThatDrawsTheFarSatelliteUntilTheyStop() {
        // Uses region 5's x at height 200 and z 300, keeping clear of RenderersTest's site at z 0
        // in the same region.
        BlockPos origin = new BlockPos(TestGame.region(5).getX(), 200, 300);
        TestGame.moveTo(origin.offset(20, 0, 16));
        LaunchPadBlockEntity pad = DemoCommand.build(TestGame.level(), origin, QuarryTier.ENDER, true).getLinkedPad();
        pad.debugPlaceInOrbit(new ItemStack(ModItems.satellite(QuarryTier.ENDER).get()));
        TestGame.tick(20);
        var clientPad = (LaunchPadBlockEntity) TestGame.GAME.client.level.getBlockEntity(pad.getBlockPos());
        frame();
        // Near, the pad's own renderer draws the flight.
        assertFalse(RemoteSatellites.drawsFlight(clientPad));
        // The ghost made near the pad takes the orbit moved two chunks east from the next report.
        pad.debugSetOrbit(2, 0);
        pad.debugCompleteScan();
        TestGame.tick(20);
        // Moving from z 16 to z 520, 504 blocks south, takes the pad out of the client's loaded
        // area, as the next assertion confirms.
        TestGame.moveTo(origin.offset(20, 0, 520));
        TestGame.tick(20);
        assertFalse(TestGame.GAME.client.level.isLoaded(pad.getBlockPos()));
        var far = frame();
        assertTrue(RemoteSatellites.drawsFlight(clientPad));
        Vec3 satellite = Vec3.atLowerCornerOf(pad.getPadCenter()).add(pad.getSatellitePos(0));
        // Two chunks, 32 blocks, east must put the satellite more than 20 blocks east of the pad
        // centre.
        assertTrue(satellite.x > pad.getPadCenter().getX() + 20);
        AABB there = new AABB(satellite, satellite).inflate(12);
        assertTrue(count(far, SATELLITE, there) > 0);
        // A point 32 blocks west of the satellite, where the orbit was before it moved, must have
        // no satellite vertices left.
        Vec3 before = satellite.subtract(32, 0, 0);
        assertEquals(0, count(far, SATELLITE, new AABB(before, before).inflate(12)));
        // Broken, the pad is no longer reported, and its ghost expires.
        TestGame.level().removeBlock(pad.getBlockPos(), false);
        TestGame.tick(50);
        // Fifty ticks after the break the ghost still draws; after 20 more it stops, so it lasts
        // between 50 and 70 ticks after the last report.
        assertTrue(RemoteSatellites.drawsFlight(clientPad));
        TestGame.tick(20);
        assertFalse(RemoteSatellites.drawsFlight(clientPad));
        assertEquals(0, count(frame(), SATELLITE, there));
    }
}
