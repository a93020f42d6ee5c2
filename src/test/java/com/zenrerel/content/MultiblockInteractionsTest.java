/*
 * Builds a bare quarry by hand (plating floor, controller, obelisk, port) and a separate dish with
 * its ring. It then uses items on member blocks rather than on the cores. An empty hand on the
 * plating or the port opens the obelisk's menu. Capacitors used on the dish's ring go into the
 * dish, and a second one swaps the first back to the player. Fluid buckets used on floor members
 * go to the controller tank that matches the fluid.
 */
package com.zenrerel.content;

import static org.junit.jupiter.api.Assertions.*;

import com.enderio.enderio.init.EIOFluids;
import com.enderio.enderio.init.EIOItems;
import com.zenrerel.TestGame;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.obelisk.CrystalObeliskMenu;
import com.zenrerel.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Clicks on any member reach the core: its menu, a capacitor into the right machine, buckets into the controller. */
class MultiblockInteractionsTest {
    @Test
    void clicksOnMembersReachTheirCore() {
        var level = TestGame.level();
        var player = TestGame.GAME.player;
        BlockPos floor = QuarrySite.plot(960, 320);
        QuarrySite.square(floor, 2, ModBlocks.QUARRY_PLATING.get());
        QuarrySite.place(floor.north(2), new ItemStack(ModBlocks.QUARRY_CONTROLLER.get()));
        QuarrySite.place(floor.above(), new ItemStack(ModBlocks.CRYSTAL_OBELISK.get()));
        level.setBlockAndUpdate(floor.south(2), ModBlocks.QUARRY_PORT.get().defaultBlockState());
        BlockPos dishPos = floor.east(6);
        QuarrySite.square(dishPos, 1, ModBlocks.SATELLITE_DISH_PLATING.get());
        level.setBlockAndUpdate(dishPos, ModBlocks.SATELLITE_DISH.get().defaultBlockState());
        // The ticks let both structures form before members are clicked.
        TestGame.tick(10);
        QuarryControllerBlockEntity controller = (QuarryControllerBlockEntity) level.getBlockEntity(floor.north(2));
        SatelliteDishBlockEntity dish = (SatelliteDishBlockEntity) level.getBlockEntity(dishPos);

        // A plating block and the port both open the obelisk menu; the menu is closed after each,
        // so the next use starts with no container open.
        for (BlockPos member : new BlockPos[] {floor.east(), floor.south(2)}) {
            TestGame.use(member, ItemStack.EMPTY);
            assertInstanceOf(CrystalObeliskMenu.class, player.containerMenu);
            player.closeContainer();
        }

        TestGame.use(dishPos.north(), new ItemStack(EIOItems.BASIC_CAPACITOR.get()));
        assertTrue(dish.getCapacitorItem().is(EIOItems.BASIC_CAPACITOR.get()));
        // Using a second capacitor swaps it in, and the basic one goes back into the player's
        // inventory.
        TestGame.use(dishPos.west(), new ItemStack(EIOItems.OCTADIC_CAPACITOR.get()));
        assertTrue(dish.getCapacitorItem().is(EIOItems.OCTADIC_CAPACITOR.get()));
        assertTrue(player.getInventory().getNonEquipmentItems().stream().anyMatch(s -> s.is(EIOItems.BASIC_CAPACITOR.get())));

        // Water goes into the coolant tank at 1000 mB, and the hand is left holding an empty
        // bucket.
        TestGame.use(floor.west(), new ItemStack(Items.WATER_BUCKET));
        assertEquals(1000, controller.getCoolantTank().getFluidAmount());
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.BUCKET));
        // XP juice used on the obelisk lands in the XP tank and leaves coolant unchanged, so each
        // fluid is routed by its type whichever member is clicked.
        TestGame.use(floor.above(), new ItemStack(EIOFluids.XP_JUICE_BUCKET.get()));
        assertEquals(1000, controller.getXpTank().getFluidAmount());
        assertEquals(1000, controller.getCoolantTank().getFluidAmount());
    }
}
