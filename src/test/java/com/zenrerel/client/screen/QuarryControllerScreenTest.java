/*
 * Drives the controller's screen through the test client and checks what the server ends up
 * holding. Each test builds a demo site or reuses the shared one, and opens the screen by using
 * the controller. It then reads the recorded draws of a fresh frame to find where buttons, icons
 * and maps sit. Clicks, drags and scrolls go to those points, and the block entity is checked
 * after a couple of ticks. drawn locates a draw, press and click turn it into mouse events, and at
 * and onMap turn chunk or asteroid coordinates into screen points. The after-each hook closes the
 * menu and clears modifier keys, so neither carries into the next test.
 */
package com.zenrerel.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.asteroid.Asteroid;
import com.zenrerel.content.controller.DepthMode;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.demo.DemoCommand;
import com.zenrerel.content.launchpad.FlightPhase;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.init.ModItems;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The controller's screen, opened by using the block, drives the server and shows its maps. */
class QuarryControllerScreenTest {
    /**
     * Position of the shared scanned controller. It is null until siteA() first builds the site,
     * and it is static, so every test in the class reuses that one site.
     */
    static BlockPos siteA;

    // ---- the player's hand on the screen -------------------------------------------------

    static GuiGraphicsExtractor frame() {
        // Renders a new frame of the current screen and returns its draw recorder, so each lookup
        // sees the menu state as of the latest tick.
        return TestGame.GAME.client.renderFrame(0, -1, -1);
    }

    static MouseButtonEvent mouse(double x, double y) {
        // Every mouse event in these tests is built with the same MouseButtonInfo(0, 0), which the
        // helpers treat as the left button.
        return new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
    }

    /** A left click (press and release) at a point, then two ticks for the server to answer. */
    static void click(double x, double y) {
        var screen = TestGame.GAME.client.screen;
        // Both press and release are sent because box selection on the map only ends on release.
        screen.mouseClicked(mouse(x, y), false);
        screen.mouseReleased(mouse(x, y));
        // Two ticks give the action payload time to reach the server and the menu data time to
        // sync back before the test asserts.
        TestGame.tick(2);
    }

    /** The first draw of the kind whose text or object reads {@code what}. */
    static GuiGraphicsExtractor.Draw drawn(String kind, String what) {
        // Text draws match on their text; other kinds such as blit and item match on the string of
        // their object, for example the minimap texture id or "1 minecraft:bedrock". A missing
        // draw throws an AssertionError naming it, so it reads as a test failure.
        return frame().draws().stream()
                .filter(d -> d.kind().equals(kind)
                        && what.equals(d.text() != null ? d.text() : String.valueOf(d.object())))
                .findFirst().orElseThrow(() -> new AssertionError("no " + what));
    }

    /** Clicks the middle of the button labelled {@code label}. */
    static void press(String label) {
        var d = drawn("text", label);
        // Clicks the centre of the label's bounds; a label spanning x 100..130 and y 40..48 is
        // clicked at (115, 44). This relies on the label lying inside its button.
        click((d.x0() + d.x1()) / 2.0, (d.y0() + d.y1()) / 2.0);
    }

    static void open(BlockPos pos) {
        // An empty hand on the controller opens its menu; the two ticks let the screen and its
        // first map data arrive.
        TestGame.use(pos, ItemStack.EMPTY);
        TestGame.tick(2);
    }

    @AfterEach
    void close() {
        TestGame.GAME.player.closeContainer();
        TestGame.GAME.client.setModifierKeys(false, false);
    }

    // ---- sites ---------------------------------------------------------------------------

    /** The demo site at {@code z}, its satellite in orbit: the void one, or else a plain Ender one. */
    static QuarryControllerBlockEntity demo(int z, boolean voidSatellite) {
        // Each test passes its own z (-300, -450, -600), so the demo sites built in region 5 never
        // overlap.
        BlockPos origin = new BlockPos(TestGame.region(5).getX(), 200, z);
        // Puts the player 20 east and 16 south of the origin, so the build is loaded and within
        // reach before it is placed.
        TestGame.moveTo(origin.offset(20, 0, 16));
        var controller = DemoCommand.build(TestGame.level(), origin, QuarryTier.ENDER, true);
        if (!voidSatellite) {
            // With voidSatellite false, the linked pad gets a plain Ender satellite placed
            // straight into orbit.
            controller.getLinkedPad().debugPlaceInOrbit(new ItemStack(ModItems.satellite(QuarryTier.ENDER).get()));
        }
        TestGame.tick(2);
        return controller;
    }

    /** The controller of a scanned site whose satellite is in orbit (loaded anew when the player comes back). */
    static QuarryControllerBlockEntity siteA() {
        // Builds the site only once per class run; debugCompleteScan marks it scanned, so the
        // minimap has chunk data to show.
        if (siteA == null) {
            var controller = demo(-300, false);
            controller.getLinkedPad().debugCompleteScan();
            siteA = controller.getBlockPos();
        }
        // The player is moved back on every call, because other tests move the player elsewhere.
        // The block entity is looked up again instead of being cached, since the chunk may have
        // been unloaded and reloaded in between.
        TestGame.moveTo(siteA.south(4));
        return (QuarryControllerBlockEntity) TestGame.level().getBlockEntity(siteA);
    }

    /** Where the chunk {@code dx, dz} from the map's middle is drawn, the map being {@code radius} chunks out. */
    static double[] at(GuiGraphicsExtractor.Draw map, int radius, int dx, int dz) {
        // Pixel size of one chunk is the map width over the 2r+1 chunks across. With width 180 and
        // r 4 that is 20, so chunk (0, 0) sits at x0 + 4.5 * 20 = x0 + 90. The width sets both
        // axes, so the map is taken to be square.
        double chunk = (map.x1() - map.x0()) / (2.0 * radius + 1);
        return new double[]{map.x0() + (radius + dx + 0.5) * chunk, map.y0() + (radius + dz + 0.5) * chunk};
    }

    /** An asteroid's place on the unzoomed space map: its 0..1000 grid on the 288-unit field, shown at half size. */
    static long onMap(int grid) {
        // grid * 288 / 1000 is integer division and truncates before the halving. Grid 500 gives
        // 144 and then 72; grid 7 gives 2 and then 1.
        return Math.round(grid * 288 / 1000 / 2.0);
    }

    // ---- tests ---------------------------------------------------------------------------

    @Test
    void mapFromTheServerQueuesClickedAndBoxedChunks() {
        var controller = siteA();
        LaunchPadBlockEntity pad = controller.getLinkedPad();
        open(controller.getBlockPos());
        var screen = assertInstanceOf(QuarryControllerScreen.class, TestGame.GAME.client.screen);
        assertTrue(screen.isFor(controller.getBlockPos()));
        // The minimap payload drew the map with the pad on it.
        var map = drawn("blit", "ender_laser_quarry:dynamic/quarry_minimap");
        // The presence of a fill in this exact colour is what shows the pad was drawn on the map.
        assertTrue(frame().draws().stream().anyMatch(d -> d.kind().equals("fill") && d.color() == 0xFFFF3A2A));
        int r = controller.getChunkRadius(pad);
        // The map is centred on the pad's orbit chunk, so offset (0, 0) is that chunk.
        ChunkPos middle = pad.getOrbitChunk();
        double[] p = at(map, r, 0, 0);
        click(p[0], p[1]);
        assertEquals(List.of(middle), controller.getTargetChunks());
        // A box from (2, 2) to (3, 3) adds its four chunks.
        double[] from = at(map, r, 2, 2), to = at(map, r, 3, 3);
        // The box is sent as separate press, drag and release events, because click() never drags;
        // the drag deltas are to minus from.
        screen.mouseClicked(mouse(from[0], from[1]), false);
        screen.mouseDragged(mouse(to[0], to[1]), to[0] - from[0], to[1] - from[1]);
        screen.mouseReleased(mouse(to[0], to[1]));
        TestGame.tick(2);
        // The middle chunk plus the four chunks of the 2x2 box gives 5.
        assertEquals(5, controller.getTargetChunks().size());
        // Offset (3, 2) is a box corner that only matches if screen x maps to chunk x and screen y
        // maps to chunk z.
        assertTrue(controller.getTargetChunks().contains(new ChunkPos(middle.x() + 3, middle.z() + 2)));
        // A box bigger than the queue allows is dropped by the screen: the server hears nothing.
        List<String> printed = TestGame.printed(() -> {
            // Drags from corner to corner of the whole map, which selects all (2r+1)^2 chunks.
            screen.mouseClicked(mouse(map.x0() + 1, map.y0() + 1), false);
            screen.mouseDragged(mouse(map.x1() - 1, map.y1() - 1), 140, 140);
            screen.mouseReleased(mouse(map.x1() - 1, map.y1() - 1));
            TestGame.tick(2);
        });
        assertEquals(5, controller.getTargetChunks().size());
        // Any message printed while the box is handled would show that the server received and
        // rejected it; an empty list shows nothing was sent.
        assertTrue(printed.isEmpty(), printed.toString());
        // A click on a queued chunk takes it out; Clear empties the queue.
        click(p[0], p[1]);
        assertEquals(4, controller.getTargetChunks().size());
        press("Clear");
        assertTrue(controller.getTargetChunks().isEmpty());
    }

    @Test
    void buttonsStartStopAndSetTheDepthAndFloor() {
        var controller = siteA();
        open(controller.getBlockPos());
        var map = drawn("blit", "ender_laser_quarry:dynamic/quarry_minimap");
        // Queues chunk (1, 0) first, so Start has a target to run on.
        double[] p = at(map, controller.getChunkRadius(controller.getLinkedPad()), 1, 0);
        click(p[0], p[1]);
        press("Start");
        assertTrue(controller.isRunning());
        press("Stop");
        assertFalse(controller.isRunning());
        press("Clear");
        // The depth button steps the mode; the Y level mode of an Ender quarry shows the floor arrows.
        var depth = drawn("item", "1 minecraft:bedrock");
        // An offset of +8, +8 is the centre of a 16-pixel item icon.
        click(depth.x0() + 8, depth.y0() + 8);
        assertEquals(DepthMode.Y_LEVEL, controller.getDepthMode());
        int floor = controller.getFloorY();
        assertEquals(floor, ((QuarryControllerScreen) TestGame.GAME.client.screen).getMenu().getFloorY());
        // The up arrow is hit 2 + 6 pixels right of the icon and 2 above its top, plus 5; one
        // plain click raises the floor by 1.
        click(depth.x1() + 2 + 6, depth.y0() - 2 + 5);
        assertEquals(floor + 1, controller.getFloorY());
        // With the first modifier flag set, a click steps by 10: floor + 1 becomes floor + 11.
        TestGame.GAME.client.setModifierKeys(true, false);
        click(depth.x1() + 2 + 6, depth.y0() - 2 + 5);
        assertEquals(floor + 11, controller.getFloorY());
        TestGame.GAME.client.setModifierKeys(false, false);
        // Scrolling down by one over the button lowers the floor by 1, to floor + 10. The scroll
        // is a direct call, so the test ticks by hand.
        TestGame.GAME.client.screen.mouseScrolled(depth.x0(), depth.y0(), 0, -1);
        TestGame.tick(2);
        assertEquals(floor + 10, controller.getFloorY());
        assertEquals(floor + 10, ((QuarryControllerScreen) TestGame.GAME.client.screen).getMenu().getFloorY());
    }

    @Test
    void plannerPicksASpotAndLaunchesTheOrbitTransfer() {
        var controller = demo(-450, false);
        LaunchPadBlockEntity pad = controller.getLinkedPad();
        open(controller.getBlockPos());
        var menu = ((QuarryControllerScreen) TestGame.GAME.client.screen).getMenu();
        assertEquals(pad.getTransferRange(), menu.getTransferRange());
        // The label is matched with its leading spaces exactly as it is drawn.
        press("   Orbit");
        // The planner map comes around the pad, out to the transfer range and the quarry's reach.
        var map = drawn("blit", "ender_laser_quarry:dynamic/quarry_minimap");
        // The planner radius is the transfer range plus the quarry's chunk radius, capped at 64; a
        // range of 8 with a radius of 3 gives 11.
        int r = Math.min(64, pad.getTransferRange() + controller.getChunkRadius(pad));
        // Chunk offset (2, -1) from the pad should come back as the transfer target dx 2 and dz
        // -1.
        double[] p = at(map, r, 2, -1);
        click(p[0], p[1]);
        press("Launch");
        assertEquals(FlightPhase.Mission.TRANSFER, pad.getMission());
        assertEquals(2, pad.getTransferTargetDx());
        assertEquals(-1, pad.getTransferTargetDz());
        // This short move arrives while the rocket is still landing; the arrival ring flashes then.
        for (int i = 0; i < 2000 && menu.getTransferState() != 2; i++) TestGame.tick(1);
        for (int i = 0; i < 2000 && menu.getTransferState() == 2; i++) TestGame.tick(1);
        assertEquals(1, menu.getTransferState());
        assertTrue(frame().draws().stream().anyMatch(d -> d.kind().equals("fill") && (d.color() & 0xFFFFFF) == 0x9FE8F0));
    }

    @Test
    void spaceMapQueuesAnalysedAsteroidsAndAnalysesPickedOnes() {
        var controller = demo(-600, true);
        LaunchPadBlockEntity pad = controller.getLinkedPad();
        // The demo analyses the first asteroid after three seconds.
        TestGame.tick(70);
        // A negative analyse id means no analysis is running, so the first one has finished.
        for (int i = 0; i < 2000 && controller.getAnalyzeId() >= 0; i++) TestGame.tick(1);
        open(controller.getBlockPos());
        var map = drawn("blit", "ender_laser_quarry:dynamic/quarry_space");
        // orElseThrow fails the test if the demo's asteroid list has no analysed one, or below no
        // unanalysed one.
        Asteroid known = pad.getAsteroids().asteroids().stream().filter(Asteroid::analyzed).findFirst().orElseThrow();
        Asteroid unknown = pad.getAsteroids().asteroids().stream().filter(a -> !a.analyzed()).findFirst().orElseThrow();
        // An analysed asteroid is queued by a click; an unknown one is picked, then analysed.
        click(map.x0() + onMap(known.x()), map.y0() + onMap(known.y()));
        // The queue holds only the clicked asteroid's id.
        assertEquals(List.of(known.id()), controller.getAsteroidQueue());
        // Clicking an unanalysed asteroid only picks it; it is the Analyze button that starts the
        // analysis.
        click(map.x0() + onMap(unknown.x()), map.y0() + onMap(unknown.y()));
        press("Analyze");
        assertEquals(unknown.id(), controller.getAnalyzeId());
    }
}
