/*
 * Drives the laser linker, through one shared item stack, against a small Basic quarry: a plated
 * floor with a controller on its ring and an obelisk above its centre, four dishes to the east and
 * north-east, and a launch pad further north. Each click goes through the click helper, which
 * returns the chat lines that the use printed, so most steps assert the exact message. The order
 * of the clicks matters, because the stack keeps the first block of a pair until a later click
 * completes or refuses it.
 */
package com.zenrerel.content.linker;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.content.QuarrySite;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The laser linker's two clicks, its reach through multiblock members, its refusals and clearing. */
class LaserLinkerItemTest {
    /**
     * Shared by the test and the click helper, so it must be set before the first click.
     */
    private ItemStack linker;

    /**
     * Uses the current linker stack on the block at pos and collects what was printed to chat
     * during that use.
     */
    private List<String> click(BlockPos pos) {
        return TestGame.printed(() -> TestGame.use(pos, linker));
    }

    @Test
    void linksPairsThroughMembersAndRefusesTheRest() {
        var level = TestGame.level();
        BlockPos floor = QuarrySite.plot(640, 640);
        linker = new ItemStack(ModItems.LASER_LINKER.get());
        QuarrySite.square(floor, 2, ModBlocks.QUARRY_PLATING.get());
        QuarrySite.place(floor.north(2), new ItemStack(ModBlocks.QUARRY_CONTROLLER.get()));
        QuarrySite.place(floor.above(), new ItemStack(ModBlocks.CRYSTAL_OBELISK.get()));
        BlockPos obelisk = floor.above(), controller = floor.north(2), pad = floor.offset(0, 0, -10);
        // Ten ticks let the obelisk check its floor before any dish is placed.
        TestGame.tick(10);
        // The third dish is within reach, but the Basic limit of two refuses it. The one at
        // east(25) lies 25 blocks along x from the obelisk column, past the 24-block reach.
        for (BlockPos dish : List.of(floor.east(6), floor.offset(6, 0, -4), floor.offset(6, 0, -8), floor.east(25))) {
            level.setBlockAndUpdate(dish, ModBlocks.SATELLITE_DISH.get().defaultBlockState());
        }
        level.setBlockAndUpdate(pad, ModBlocks.LAUNCH_PAD.get().defaultBlockState());
        // A half-width of 0 lays one plating block east of the second dish, so clicking that block
        // reaches the dish as a member.
        QuarrySite.square(floor.offset(6, 0, -4).east(), 0, ModBlocks.SATELLITE_DISH_PLATING.get());

        assertEquals(List.of("[Satellite Dish stored: now use the linker on a Crystal Obelisk]"), click(floor.east(6)));
        assertEquals(List.of("[Dish linked to the obelisk]"), click(floor.above()));
        // The dish plating click stores the second dish, and the quarry plating click completes
        // the link on the obelisk, as the dish list below shows in link order.
        click(floor.offset(7, 0, -4));
        click(floor.east());
        CrystalObeliskBlockEntity core = (CrystalObeliskBlockEntity) level.getBlockEntity(obelisk);
        assertEquals(List.of(floor.east(6), floor.offset(6, 0, -4)), core.getDishes());
        // A third dish is refused because the first two already fill the Basic count.
        click(floor.offset(6, 0, -8));
        assertEquals(List.of("[At most 2 dishes for a Basic quarry]"), click(obelisk));
        click(floor.east(25));
        assertEquals(List.of("[Too far: at most 24 blocks]"), click(obelisk));
        // Two dishes in a row are refused as a pair.
        click(floor.east(6));
        assertEquals(List.of("[These two can't be linked]"), click(floor.offset(6, 0, -8)));
        assertEquals(List.of("[Link dishes to a Crystal Obelisk]"), click(pad));
        // This second click on the pad leaves the pad stored, since the next refusal names the
        // launch pad.
        click(pad);
        assertEquals(List.of("[Link the launch pad to the controller, not the obelisk]"), click(obelisk));

        // The controller comes first and then the pad, and the controller then reports the pad's
        // position.
        click(controller);
        assertEquals(List.of("[Controller linked to the launch pad]"), click(pad));
        assertEquals(pad, ((QuarryControllerBlockEntity) level.getBlockEntity(controller)).getPadPos());

        // Stores the obelisk so that there is something to clear.
        click(obelisk);
        // The player is shared by all tests, so sneak is switched off again right after.
        TestGame.GAME.player.setShiftKeyDown(true);
        // Uses the item in the air rather than on a block, with sneak held.
        List<String> cleared = TestGame.printed(() -> TestGame.GAME.player.gameMode.useItem(TestGame.GAME.player, level, linker, InteractionHand.MAIN_HAND));
        TestGame.GAME.player.setShiftKeyDown(false);
        assertEquals(List.of("[Linker cleared]"), cleared);
        // After clearing, the stack must not glint.
        assertFalse(linker.getItem().isFoil(linker));
    }
}
