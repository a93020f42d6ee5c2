/*
 * Builds an Enhanced floor with a port standing on its ring, then reaches the controller only
 * through the port's capabilities on its south face. Items, fluid and energy each come back capped
 * at fixed amounts, and the item cap also depends on the controller's output limit and on the
 * tick. Last, a wrench sets the port to push, and a trash can above it must drain every output
 * slot within twenty ticks.
 */
package com.zenrerel.content.port;

import static org.junit.jupiter.api.Assertions.*;

import com.enderio.enderio.init.EIOItems;
import com.zenrerel.TestGame;
import com.zenrerel.content.QuarrySite;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.Transfers;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.init.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.junit.jupiter.api.Test;

/** A quarry port hands out the controller's items, takes fluids and energy, pushes, and takes its plating's tier. */
class StructurePortBlockEntityTest {
    @Test
    void portExposesTheControllerAtItsRates() {
        var level = TestGame.level();
        BlockPos floor = QuarrySite.plot(960, 0);
        QuarrySite.square(floor, 2, ModBlocks.ENHANCED_QUARRY_PLATING.get());
        QuarrySite.place(floor.north(2), new ItemStack(ModBlocks.ENHANCED_QUARRY_CONTROLLER.get()));
        QuarrySite.place(floor.above(), new ItemStack(ModBlocks.CRYSTAL_OBELISK.get()));
        // south(2) lies on the plating ring, so the port takes the place of a ring block.
        BlockPos port = floor.south(2);
        level.setBlockAndUpdate(port, ModBlocks.QUARRY_PORT.get().defaultBlockState());
        QuarryControllerBlockEntity controller = (QuarryControllerBlockEntity) level.getBlockEntity(floor.north(2));
        TestGame.use(controller.getBlockPos(), new ItemStack(EIOItems.OCTADIC_CAPACITOR.get()));
        TestGame.tick(20);
        // The port takes its tier from the surrounding Enhanced plating.
        assertEquals(QuarryTier.ENHANCED, level.getBlockState(port).getValue(TieredPortBlock.TIER));

        // Ten output slots of 64 stone make 640, all of it asked for at once below.
        for (int i = 0; i < 10; i++) controller.getInventory().setStack(QuarryControllerBlockEntity.OUTPUT.slot(i), new ItemStack(Blocks.STONE, 64));
        var items = level.getCapability(Capabilities.Item.BLOCK, port, Direction.SOUTH);
        ItemResource stone = ItemResource.of(Blocks.STONE.asItem());
        // The first pull yields 288 and marks the controller's output as limited. One tick later a
        // pull yields 144, which leaves 208 stone.
        assertEquals(2 * 144, Transfers.extract(items, stone, 640, false));
        assertTrue(controller.isOutputLimited());
        TestGame.tick(1);
        assertEquals(144, Transfers.extract(items, stone, 640, false));

        var fluids = level.getCapability(Capabilities.Fluid.BLOCK, port, Direction.SOUTH);
        // Of 10,000 mB of water the port takes 4500, and all of it lands in the coolant tank.
        assertEquals(5 * 900, Transfers.fill(fluids, new FluidStack(Fluids.WATER, 10_000), false));
        assertEquals(4500, controller.getCoolantTank().getFluidAmount());
        // The store is emptied first, so the 540,000 accepted is exactly what it then holds.
        controller.getEnergyStorage().set(0);
        var energy = level.getCapability(Capabilities.Energy.BLOCK, port, Direction.SOUTH);
        assertEquals(60_000 * 9, Transfers.insert(energy, 1_000_000, false));
        assertEquals(540_000, controller.getEnergyStorage().getAmountAsInt());

        // A wrench use switches the port to PUSH and prints the new mode.
        assertEquals(List.of("[I/O mode: PUSH]"), TestGame.printed(() -> TestGame.use(port, new ItemStack(EIOItems.YETA_WRENCH.get()))));
        level.setBlockAndUpdate(port.above(), ModBlocks.DEV_TRASH_CAN.get().defaultBlockState());
        TestGame.tick(20);
        int left = 0;
        // All twelve output slots are summed, not only the ten that were filled, so the 208
        // remaining stone must all have been pushed out.
        for (int i = 0; i < 12; i++) left += controller.getInventory().getStack(QuarryControllerBlockEntity.OUTPUT.slot(i)).getCount();
        assertEquals(0, left);
    }
}
