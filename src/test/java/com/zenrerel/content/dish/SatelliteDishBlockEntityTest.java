/*
 * Walks an enhanced dish through each problem in turn: no plating ring, a ring of the wrong tier,
 * no capacitor, then a refused Endergy capacitor. A capacitor that fits sets its blocks per tick.
 * A port and a dev power block then charge the dish, and laser draws are checked against the
 * stored energy and the max-use cap.
 */
package com.zenrerel.content.dish;

import static org.junit.jupiter.api.Assertions.*;

import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.init.EIOItems;
import com.zenrerel.TestGame;
import com.zenrerel.content.QuarrySite;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.init.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** A dish needs its plating ring and a capacitor that fits; powered through its port it feeds the laser. */
class SatelliteDishBlockEntityTest {
    /**
     * Fills the eight blocks around the centre and skips the centre so the dish stays; calling it
     * again swaps the plating in place.
     */
    private static void ring(BlockPos centre, Block plating) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x != 0 || z != 0) TestGame.level().setBlockAndUpdate(centre.offset(x, 0, z), plating.defaultBlockState());
            }
        }
    }

    @Test
    void ringCapacitorAndPortPowerTheLaser() {
        var level = TestGame.level();
        BlockPos pos = QuarrySite.plot(640, 960);
        level.setBlockAndUpdate(pos, ModBlocks.ENHANCED_SATELLITE_DISH.get().defaultBlockState());
        SatelliteDishBlockEntity dish = (SatelliteDishBlockEntity) level.getBlockEntity(pos);
        // Each change is followed by ten ticks so the dish re-checks its structure before its
        // problem is read.
        TestGame.tick(10);
        assertEquals(QuarryStates.DISH_INCOMPLETE, dish.getDishProblem());
        ring(pos, ModBlocks.SATELLITE_DISH_PLATING.get());
        TestGame.tick(10);
        // A ring of basic plating around an enhanced dish is reported as needing the enhanced
        // tier's plating.
        assertEquals(QuarryStates.dishNeedsPlating(QuarryTier.ENHANCED), dish.getDishProblem());
        ring(pos, ModBlocks.ENHANCED_SATELLITE_DISH_PLATING.get());
        TestGame.tick(10);
        assertEquals(MachineState.NO_CAPACITOR, dish.getDishProblem());
        // With no capacitor the dish moves nothing.
        assertEquals(0, dish.getBlocksPerTick());

        // The vivid capacitor is used on a ring plate, not the dish, yet the dish still refuses it
        // with this chat line.
        assertEquals(List.of("[Endergy capacitors need an Ender satellite dish]"),
                TestGame.printed(() -> TestGame.use(pos.north(), new ItemStack(EIOItems.VIVID_CAPACITOR.get()))));
        TestGame.tick(10);
        assertEquals(QuarryStates.ENDERGY_NEEDS_ENDER_DISH, dish.getDishProblem());
        // The refusal appears in the machine states as well as in the dish problem.
        assertTrue(dish.getMachineStates().contains(QuarryStates.ENDERGY_NEEDS_ENDER_DISH));

        // A basic capacitor used on the south plate is accepted, which clears the problem and
        // gives 2 blocks per tick.
        TestGame.use(pos.south(), new ItemStack(EIOItems.BASIC_CAPACITOR.get()));
        TestGame.tick(10);
        assertNull(dish.getDishProblem());
        assertEquals(2, dish.getBlocksPerTick());
        // The octadic capacitor raises the rate to 14 at once, with no ticks in between.
        TestGame.use(pos, new ItemStack(EIOItems.OCTADIC_CAPACITOR.get()));
        assertEquals(14, dish.getBlocksPerTick());

        // With no port yet, the dish holds nothing and a laser draw returns 0.
        assertEquals(0, dish.drawLaserEnergy(1000));
        level.setBlockAndUpdate(pos.east(), ModBlocks.SATELLITE_DISH_PORT.get().defaultBlockState());
        // The port takes the ring spot east of the dish, and the dev power block two east of the
        // dish feeds it.
        level.setBlockAndUpdate(pos.east(2), ModBlocks.DEV_POWER.get().defaultBlockState());
        TestGame.tick(10);
        int stored = dish.getEnergyStorage().getAmountAsInt();
        assertEquals(dish.getEnergyStorage().getCapacityAsLong(), stored);
        // A draw of 1000 is granted in full and taken out of storage.
        assertEquals(1000, dish.drawLaserEnergy(1000));
        assertEquals(stored - 1000, dish.getEnergyStorage().getAmountAsInt());
        // A draw takes no more than the dish's max energy use.
        assertTrue(dish.getEnergyStorage().getAmountAsInt() > dish.getMaxEnergyUse());
        // Integer.MAX_VALUE is requested, but storage holds more than the cap, so the result is
        // exactly getMaxEnergyUse.
        assertEquals(dish.getMaxEnergyUse(), dish.drawLaserEnergy(Integer.MAX_VALUE));
        assertTrue(dish.isPowered());
    }
}
