/*
 * Builds quarry sites and checks how the obelisk reacts to them. The first test breaks and repairs
 * the floor step by step and reads the structure problem ten ticks after each change. The second
 * takes a complete Enhanced site through its crystal: wear, removal by hand, and a damaged
 * enchanted crystal mended from the controller's XP tank. It then adds a second dish whose
 * power-up time and share of drawn energy are counted exactly.
 */
package com.zenrerel.content.obelisk;

import static org.junit.jupiter.api.Assertions.*;

import com.enderio.enderio.init.EIOFluids;
import com.enderio.enderio.init.EIOItems;
import com.zenrerel.TestGame;
import com.zenrerel.content.QuarrySite;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.demo.DemoCommand;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The obelisk's floor check, its crystal, power-up, energy draw, wear and mending. */
class CrystalObeliskBlockEntityTest {
    @Test
    void floorFormsWithOneControllerOfItsTierOnTheRing() {
        var level = TestGame.level();
        BlockPos floor = QuarrySite.plot(640, 0);
        QuarrySite.square(floor, 2, ModBlocks.QUARRY_PLATING.get());
        QuarrySite.place(floor.north(2), new ItemStack(ModBlocks.QUARRY_CONTROLLER.get()));
        QuarrySite.place(floor.above(), new ItemStack(ModBlocks.CRYSTAL_OBELISK.get()));
        CrystalObeliskBlockEntity obelisk = (CrystalObeliskBlockEntity) level.getBlockEntity(floor.above());
        // Ten ticks let the obelisk run its floor check, and isFormed is read only after them.
        TestGame.tick(10);
        assertTrue(obelisk.isFormed());
        // The controller on the ring links back to this very obelisk instance.
        assertSame(obelisk, ((QuarryControllerBlockEntity) level.getBlockEntity(floor.north(2))).getObelisk());
        // One ring block turned to stone makes the floor incomplete.
        level.setBlockAndUpdate(floor.east(), Blocks.STONE.defaultBlockState());
        TestGame.tick(10);
        assertEquals(QuarryStates.OBELISK_INCOMPLETE, obelisk.getStructureProblem());
        // A half-width of 0 restores just that one block.
        QuarrySite.square(floor.east(), 0, ModBlocks.QUARRY_PLATING.get());
        // An Enhanced controller on Basic plating is reported with the tier of plating it needs,
        // not as incomplete.
        level.setBlockAndUpdate(floor.north(2), ModBlocks.ENHANCED_QUARRY_CONTROLLER.get().defaultBlockState());
        TestGame.tick(10);
        assertEquals(QuarryStates.quarryNeedsPlating(QuarryTier.ENHANCED), obelisk.getStructureProblem());
        // With the controller turned into plating, the ring holds no controller and the obelisk
        // stops being formed.
        QuarrySite.square(floor.north(2), 0, ModBlocks.QUARRY_PLATING.get());
        TestGame.tick(10);
        assertEquals(QuarryStates.NO_CONTROLLER, obelisk.getStructureProblem());
        assertFalse(obelisk.isFormed());
    }

    @Test
    void crystalGlowsPowersUpDrawsEnergyWearsAndMends() {
        // Builds a complete Enhanced site with its floor, obelisk, controller and dish.
        QuarrySite site = new QuarrySite(640, 320, QuarryTier.ENHANCED);
        var level = TestGame.level();
        CrystalObeliskBlockEntity obelisk = site.obelisk;
        BlockPos pos = obelisk.getBlockPos();
        // The block north of the centre shows the laser glow while a crystal is fitted.
        assertEquals(CrystalGlow.LASER, level.getBlockState(site.floor.north()).getValue(CrystalGlow.PROPERTY));
        // The asserts fix the damage after each wear call: 2 after these two calls and 3 after the
        // next.
        obelisk.wearCrystal(250);
        obelisk.wearCrystal(10, 3);
        assertEquals(2, obelisk.getCrystal().getDamageValue());
        obelisk.wearCrystal(20);
        assertEquals(3, obelisk.getCrystal().getDamageValue());
        // A sneak-use with an empty hand moves the crystal into the player's inventory, and sneak
        // is reset afterwards because the player is shared.
        TestGame.GAME.player.setShiftKeyDown(true);
        TestGame.use(pos, ItemStack.EMPTY);
        TestGame.GAME.player.setShiftKeyDown(false);
        assertFalse(obelisk.hasCrystal());
        assertTrue(TestGame.GAME.player.getInventory().getNonEquipmentItems().stream().anyMatch(s -> s.is(ModItems.LASER_CRYSTAL.get())));
        assertEquals(CrystalGlow.NONE, level.getBlockState(site.floor.north()).getValue(CrystalGlow.PROPERTY));

        // An enchanted crystal at damage 30 goes in, and a bucket of XP juice goes into the
        // controller. Twenty ticks later the damage is 0 and the tank holds less than the 1000 mB
        // that a bucket brings.
        ItemStack crystal = DemoCommand.enchanted(level, new ItemStack(ModItems.LASER_CRYSTAL.get()));
        crystal.setDamageValue(30);
        TestGame.use(pos, crystal);
        TestGame.use(site.controller.getBlockPos(), new ItemStack(EIOFluids.XP_JUICE_BUCKET.get()));
        TestGame.tick(20);
        assertEquals(0, obelisk.getCrystal().getDamageValue());
        assertTrue(site.controller.getXpTank().getFluidAmount() < 1000);

        // A second Enhanced dish sits six east and four north, on plating of half-width 1, with a
        // port and a power source to its east and a capacitor fitted.
        BlockPos second = site.floor.offset(6, 0, -4);
        QuarrySite.square(second, 1, ModBlocks.ENHANCED_SATELLITE_DISH_PLATING.get());
        level.setBlockAndUpdate(second, ModBlocks.ENHANCED_SATELLITE_DISH.get().defaultBlockState());
        level.setBlockAndUpdate(second.east(), ModBlocks.SATELLITE_DISH_PORT.get().defaultBlockState());
        level.setBlockAndUpdate(second.east(2), ModBlocks.DEV_POWER.get().defaultBlockState());
        TestGame.use(second, new ItemStack(EIOItems.DOUBLE_LAYER_CAPACITOR.get()));
        QuarrySite.link(second, pos);
        TestGame.tick(10);
        // Power-up has begun by now. It stays POWERING_UP through 199 more ticks and gives null on
        // the 200th, so it lasts exactly 200 ticks from this check.
        assertEquals(QuarryStates.POWERING_UP, obelisk.powerUp());
        for (int i = 0; i < 199; i++) {
            TestGame.tick(1);
            assertEquals(QuarryStates.POWERING_UP, obelisk.powerUp());
        }
        TestGame.tick(1);
        assertNull(obelisk.powerUp());
        SatelliteDishBlockEntity other = (SatelliteDishBlockEntity) level.getBlockEntity(second);
        // With two dishes linked, the obelisk reports 20 blocks per tick.
        assertEquals(20, obelisk.getBlocksPerTick());
        int first = site.dish.getEnergyStorage().getAmountAsInt(), next = other.getEnergyStorage().getAmountAsInt();
        // All 2000 asked for is drawn: 1400 from the first dish and 600 from the second, a split
        // of 70 to 30.
        assertEquals(2000, obelisk.drawLaserEnergy(2000));
        assertEquals(1400, first - site.dish.getEnergyStorage().getAmountAsInt());
        assertEquals(600, next - other.getEnergyStorage().getAmountAsInt());
    }
}
