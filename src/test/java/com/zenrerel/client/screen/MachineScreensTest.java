/*
 * Drives machine screens through the client as a player would. It uses the launch pad buttons to
 * recover and resupply a satellite. It shift-clicks a capacitor into a satellite dish and a
 * crystal into an obelisk. The demo, open, press, drawn and click helpers come from
 * QuarryControllerScreenTest. Each test closes the player's container afterwards, so the next one
 * starts with no menu open.
 */
package com.zenrerel.client.screen;

import static com.zenrerel.client.screen.QuarryControllerScreenTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.enderio.enderio.init.EIOItems;
import com.zenrerel.TestGame;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.launchpad.FlightPhase;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModItems;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The launch pad's buttons send menu buttons 0 and 1; the dish's and obelisk's slots take items. */
class MachineScreensTest {
    @AfterEach
    void close() {
        TestGame.GAME.player.closeContainer();
    }

    @Test
    void launchButtonRecoversTheSatelliteInOrbit() {
        var pad = demo(-750, false).getLinkedPad();
        open(pad.getBlockPos());
        assertInstanceOf(LaunchPadScreen.class, TestGame.GAME.client.screen);
        press("Recover");
        // Pressing Recover must start a recover flight at once on the server's pad.
        assertEquals(FlightPhase.Mission.RECOVER, pad.getMission());
        assertTrue(pad.isFlying());
    }

    @Test
    void resupplyButtonRefillsTheVoidSatelliteAfterAScanUsedDew() {
        var controller = demo(-900, true);
        var pad = controller.getLinkedPad();
        // While the satellite's dew tank is full the button is disabled, and its tooltip tells why.
        open(pad.getBlockPos());
        // The resupply button is found by the dew bucket it draws. Rendering with the mouse 8
        // pixels into that 16-pixel item, its centre, brings up the button's tooltip.
        var bucket = drawn("item", "1 enderio:dew_of_the_void_bucket");
        assertEquals("The satellite's dew tank is full",
                TestGame.GAME.client.renderFrame(0, bucket.x0() + 8, bucket.y0() + 8).tooltip().getLast().getString());
        TestGame.GAME.player.closeContainer();
        open(controller.getBlockPos());
        // Dew is read before the scan, so a lower value afterwards shows the scan took dew from
        // the satellite.
        int dew = pad.getSatelliteDew();
        press("Scan Space");
        assertTrue(controller.isScanningSpace());
        assertTrue(pad.getSatelliteDew() < dew);
        TestGame.GAME.player.closeContainer();
        // Twenty ticks pass before the pad is reopened, so its screen is built from the lowered
        // dew.
        TestGame.tick(20);
        open(pad.getBlockPos());
        var button = drawn("item", "1 enderio:dew_of_the_void_bucket");
        click(button.x0() + 8, button.y0() + 8);
        // The mission is read from the server's pad, showing the client click reached the menu.
        assertEquals(FlightPhase.Mission.RESUPPLY, pad.getMission());
    }

    /** A shift-click on the stack drawn as {@code item}. */
    static void shiftClick(String item) {
        var d = drawn("item", item);
        // MouseButtonInfo(0, 1) is the left button with modifier bit 1, the shift modifier, which
        // makes the click a shift-click.
        var event = new MouseButtonEvent(d.x0() + 8, d.y0() + 8, new MouseButtonInfo(0, 1));
        TestGame.GAME.client.screen.mouseClicked(event, false);
        TestGame.GAME.client.screen.mouseReleased(event);
        // One tick carries the slot change to the server and the result back to the client.
        TestGame.tick(1);
    }

    @Test
    void dishAndObeliskSlotsTakeShiftClickedItems() {
        // Forty blocks into region 5 at z -1000 keeps this site apart from the other region-5
        // tests.
        BlockPos site = new BlockPos(TestGame.region(5).getX() + 40, 200, -1000);
        TestGame.moveTo(site);
        var level = TestGame.level();
        level.setBlockAndUpdate(site.east(3), ModBlocks.SATELLITE_DISH.get().defaultBlockState());
        level.setBlockAndUpdate(site.west(3), ModBlocks.CRYSTAL_OBELISK.get().defaultBlockState());
        var inventory = TestGame.GAME.player.getInventory();
        // Slots 9 and 10 are the first slots of the main inventory above the hotbar, from which a
        // shift-click moves items into the open machine.
        inventory.setItem(9, new ItemStack(EIOItems.BASIC_CAPACITOR.get()));
        inventory.setItem(10, new ItemStack(ModItems.LASER_CRYSTAL.get()));
        open(site.east(3));
        assertInstanceOf(SatelliteDishScreen.class, TestGame.GAME.client.screen);
        shiftClick("1 enderio:basic_capacitor");
        assertTrue(((SatelliteDishBlockEntity) level.getBlockEntity(site.east(3))).isCapacitorInstalled());
        // The inventory slot must end up empty, showing the item moved into the machine rather
        // than being copied.
        assertTrue(inventory.getItem(9).isEmpty());
        assertTrue(((SatelliteDishScreen) TestGame.GAME.client.screen).getMenu().isCapacitorInstalled());
        TestGame.GAME.player.closeContainer();
        open(site.west(3));
        assertInstanceOf(CrystalObeliskScreen.class, TestGame.GAME.client.screen);
        shiftClick("1 ender_laser_quarry:laser_crystal");
        assertTrue(((CrystalObeliskBlockEntity) level.getBlockEntity(site.west(3))).hasCrystal());
        // The client's menu shows the crystal in its seat, as the server's menu synced it.
        assertEquals(ModItems.LASER_CRYSTAL.get(),
                ((CrystalObeliskScreen) TestGame.GAME.client.screen).getMenu().getSlot(0).getItem().getItem());
    }
}
