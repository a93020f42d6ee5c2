/*
 * Runs the demo command as the player and checks that the built site really works. It confirms the
 * linked pad, obelisk, dishes and controller, shows that conduits, tanks and the power bus refill
 * what the test empties, and covers the tier and asteroid variants and the permission refusal.
 */
package com.zenrerel.content.demo;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.launchpad.FlightPhase;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModItems;

import java.util.List;

import com.enderio.enderio.api.io.IOConfigurable;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.content.machines.tank.FluidTankBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** {@code /elq demo} typed by the player builds a site that really works. */
class DemoCommandTest {
    /**
     * Every site is built and read in this one level.
     */
    static final ServerLevel LEVEL = TestGame.level();

    /** Stands the player at spot {@code slot} of region 4, types the command; returns the layout origin. */
    static BlockPos demo(int slot, String command, List<String> printed) {
        // Each slot is 120 blocks further east, 300 blocks south of region 4's corner, so demos
        // never overlap.
        BlockPos at = TestGame.region(4).offset(slot * 120, 0, 300);
        TestGame.moveTo(at);
        printed.addAll(TestGame.printed(() -> TestGame.GAME.runCommand(command)));
        // The layout origin lies 20 blocks west and north of where the player stood, at Y 200.
        return new BlockPos(at.getX() - 20, 200, at.getZ() - 20);
    }

    static QuarryControllerBlockEntity controller(BlockPos origin) {
        // The controller stands two blocks north of the layout's floor point, the obelisk one
        // above it, and the pad at the spot padController gives.
        return (QuarryControllerBlockEntity) LEVEL.getBlockEntity(DemoCommand.floor(origin).north(2));
    }

    static CrystalObeliskBlockEntity obelisk(BlockPos origin) {
        return (CrystalObeliskBlockEntity) LEVEL.getBlockEntity(DemoCommand.floor(origin).above());
    }

    static LaunchPadBlockEntity pad(BlockPos origin) {
        return (LaunchPadBlockEntity) LEVEL.getBlockEntity(DemoCommand.padController(origin));
    }

    @Test
    void demoBuildsAWorkingSiteFedThroughItsConduits() {
        List<String> printed = new java.util.ArrayList<>();
        BlockPos origin = demo(0, "/elq demo", printed);
        assertTrue(printed.stream().anyMatch(l -> l.startsWith("Ender Laser Quarry demo: enhanced.")), printed.toString());
        // The player is still at the x where the command was typed.
        assertEquals(origin.getX() + 20, TestGame.GAME.player.getBlockX());
        QuarryControllerBlockEntity controller = controller(origin);
        LaunchPadBlockEntity pad = pad(origin);
        CrystalObeliskBlockEntity obelisk = obelisk(origin);
        assertSame(ModBlocks.ENHANCED_QUARRY_CONTROLLER.get(), controller.getBlockState().getBlock());
        assertEquals(FlightPhase.COUNTDOWN, pad.getPhase());
        // Empty what the pipes and the power bus must bring back.
        controller.getEnergyStorage().set(0);
        controller.getCoolantTank().drain(5_000, false);
        var bottomTank = (FluidTankBlockEntity) LEVEL.getBlockEntity(DemoCommand.waterTank(origin, 0));
        bottomTank.getFluidStorage().set(FluidTankBlockEntity.TANK, bottomTank.getFluidStorage().getResource(FluidTankBlockEntity.TANK), 0);
        controller.getInventory().setStack(QuarryControllerBlockEntity.OUTPUT.slot(0), new ItemStack(Items.DEEPSLATE, 64));
        // The supply chest's wrench steps a port's side mode, as the chat tells.
        BlockPos port = DemoCommand.floor(origin).east(2);
        IOMode before = ((IOConfigurable) LEVEL.getBlockEntity(port)).getIOMode(Direction.UP);
        // Slot 16 of the supply chest at origin offset (17,0,19) holds the wrench.
        ItemStack wrench = ((Container) LEVEL.getBlockEntity(origin.offset(17, 0, 19))).getItem(16);
        assertTrue(TestGame.use(port, wrench).consumesAction());
        // Using the wrench on the port changes the mode of its top side.
        assertNotEquals(before, ((IOConfigurable) LEVEL.getBlockEntity(port)).getIOMode(Direction.UP));
        // 600 ticks give the flight, the piping and the power bus time to settle.
        TestGame.tick(600);
        assertTrue(pad.hasSatelliteInOrbit());
        assertEquals(FlightPhase.IDLE, pad.getPhase());
        assertEquals(pad.getFuelTank().getCapacity(), pad.getFuel(), "the fuel pipe refilled the tank");
        assertTrue(obelisk.isFormed());
        assertNull(obelisk.getProblem());
        assertEquals(QuarryTier.ENHANCED.maxDishes(), obelisk.getPoweredDishes().size());
        for (BlockPos d : obelisk.getDishes()) {
            SatelliteDishBlockEntity dish = (SatelliteDishBlockEntity) LEVEL.getBlockEntity(d);
            assertTrue(dish.isFormed() && dish.getEnergyStorage().getAmountAsInt() > 0, d.toString());
        }
        assertEquals(controller.getMaxEnergyStored(), controller.getEnergyStorage().getAmountAsInt());
        assertEquals(controller.getCoolantTank().getCapacity(), controller.getCoolantTank().getFluidAmount());
        assertTrue(controller.getXpTank().getFluidAmount() > 0, "liquid XP piped in");
        assertSame(pad, controller.getLinkedPad());
        // The bottom tank, emptied above, holds more than 10000 again because the tanks above it
        // refill it.
        assertTrue(bottomTank.getFluidStorage().getAmountAsInt(FluidTankBlockEntity.TANK) > 10_000, "the upper tanks push down");
        assertTrue(controller.getInventory().getStack(QuarryControllerBlockEntity.OUTPUT.slot(0)).isEmpty(), "pushed to the trash can");
    }

    @Test
    void tiersAndTheAsteroidVariant() {
        List<String> printed = new java.util.ArrayList<>();
        BlockPos basic = demo(1, "/elq demo basic", printed);
        assertEquals(QuarryTier.BASIC.maxDishes(), obelisk(basic).getDishes().size());
        assertSame(ModItems.PULSATING_LASER_CRYSTAL.get(), obelisk(basic).getCrystal().getItem());
        BlockPos ender = demo(2, "/elq demo ender", printed);
        assertSame(ModBlocks.ENDER_QUARRY_CONTROLLER.get(), controller(ender).getBlockState().getBlock());
        // The Ender demo places at most 8 dishes, even if the tier allows more.
        assertEquals(Math.min(8, QuarryTier.ENDER.maxDishes()), obelisk(ender).getDishes().size());

        BlockPos asteroid = demo(3, "/elq demo asteroid", printed);
        LaunchPadBlockEntity pad = pad(asteroid);
        QuarryControllerBlockEntity controller = controller(asteroid);
        assertTrue(pad.hasSatelliteInOrbit() && pad.isVoidSatelliteUp());
        assertEquals(FlightPhase.IDLE, pad.getPhase());
        assertTrue(obelisk(asteroid).hasVoidCrystal());
        assertFalse(pad.getAsteroids().isEmpty());
        // At tick 59 nothing is being analysed; two ticks later the first asteroid is.
        TestGame.tick(59);
        assertEquals(-1, controller.getAnalyzeId());
        TestGame.tick(2);
        assertEquals(pad.getAsteroids().asteroids().getFirst().id(), controller.getAnalyzeId());
    }

    @Test
    void aPlayerWithoutPermissionIsRefused() {
        var list = TestGame.GAME.server.getPlayerList();
        NameAndId player = new NameAndId(TestGame.GAME.player.getGameProfile());
        // The player is re-opped in finally so later tests keep permission.
        list.deop(player);
        List<String> printed = new java.util.ArrayList<>();
        BlockPos origin;
        try {
            origin = demo(5, "/elq demo", printed);
        } finally {
            list.op(player);
        }
        assertFalse(printed.stream().anyMatch(l -> l.startsWith("Ender Laser Quarry demo")), printed.toString());
        // Nothing was built: there is no smooth stone under the origin and no controller block
        // entity.
        assertNotEquals(Blocks.SMOOTH_STONE, LEVEL.getBlockState(origin.below()).getBlock());
        assertNull(LEVEL.getBlockEntity(DemoCommand.floor(origin).north(2)));
    }
}
