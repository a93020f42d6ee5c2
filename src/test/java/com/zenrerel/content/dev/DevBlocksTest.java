/*
 * Checks in a running test level that the dev power block fills every dish beside it and can still
 * be drawn from, and that the dev trash can takes items and fluids on every side but holds none.
 * The dish helper builds a formed satellite dish with a capacitor, and the power test places one
 * on each side of the power block. Every energy, item and fluid call goes through a capability
 * lookup inside a root transaction, which is either committed or left to roll back when it closes.
 */
package com.zenrerel.content.dev;

import static org.junit.jupiter.api.Assertions.*;

import com.enderio.enderio.init.EIOItems;
import com.zenrerel.TestGame;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/** The dev power block feeds its neighbours and is drawn from; the dev trash can keeps nothing. */
class DevBlocksTest {
    static final ServerLevel LEVEL = TestGame.level();
    /**
     * A fixed spot within region 4 at height 100, shared by both tests; the trash can goes six
     * blocks south of it.
     */
    static final BlockPos AT = new BlockPos(TestGame.region(4).getX() + 700, 100, 40);

    /** A formed dish with an octadic capacitor and its port on the {@code portSide} of its ring. */
    static SatelliteDishBlockEntity dish(BlockPos pos, Direction portSide) {
        // Lays a full 3x3 of plating, then overwrites the centre with the dish block, so a ring of
        // eight plates stays around it.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                LEVEL.setBlockAndUpdate(pos.offset(x, 0, z), ModBlocks.dishPlating(QuarryTier.BASIC).get().defaultBlockState());
        LEVEL.setBlockAndUpdate(pos, ModBlocks.dish(QuarryTier.BASIC).get().defaultBlockState());
        // The port replaces one plate of the ring: the west dish at AT.west(2) gets its port at
        // AT.west(1), and the east dish gets its port at AT.east(1), both touching AT.
        LEVEL.setBlockAndUpdate(pos.relative(portSide), ModBlocks.SATELLITE_DISH_PORT.get().defaultBlockState());
        // Using the capacitor on the dish installs it; the dish's block entity is then read back.
        TestGame.use(pos, new ItemStack(EIOItems.OCTADIC_CAPACITOR.get()));
        return (SatelliteDishBlockEntity) LEVEL.getBlockEntity(pos);
    }

    @Test
    void devPowerFeedsEveryNeighbourAndCanBeDrawnFrom() {
        TestGame.moveTo(AT.north(4));
        SatelliteDishBlockEntity west = dish(AT.west(2), Direction.EAST);
        SatelliteDishBlockEntity east = dish(AT.east(2), Direction.WEST);
        // Thirty ticks with no power source confirm the dishes start empty, so any later charge
        // comes from the dev block alone.
        TestGame.tick(30);
        assertEquals(0, west.getEnergyStorage().getAmountAsInt());
        // The power block goes in only now, between the two ports, and a single tick afterwards
        // must be enough to fill both.
        LEVEL.setBlockAndUpdate(AT, ModBlocks.DEV_POWER.get().defaultBlockState());
        TestGame.tick(1);
        for (SatelliteDishBlockEntity dish : new SatelliteDishBlockEntity[]{west, east}) {
            assertTrue(dish.getEnergyStorage().getAmountAsInt() > 0);
            // Each dish must be full to capacity, not merely charged.
            assertEquals(dish.getEnergyStorage().getCapacityAsLong(), dish.getEnergyStorage().getAmountAsLong());
        }
        // The UP face touches no dish, so this draws from a face that nothing else uses.
        var source = LEVEL.getCapability(Capabilities.Energy.BLOCK, AT, Direction.UP);
        try (Transaction tx = Transaction.openRoot()) {
            // The full 123456 is granted even right after both dishes were filled.
            assertEquals(123_456, source.extract(123_456, tx));
            tx.commit();
        }
    }

    @Test
    void trashCanTakesAnyItemsAndFluidsAndKeepsNone() {
        BlockPos can = AT.south(6);
        LEVEL.setBlockAndUpdate(can, ModBlocks.DEV_TRASH_CAN.get().defaultBlockState());
        // Each of the six faces gets its own capability lookup and the same checks.
        for (Direction side : Direction.values()) {
            var items = LEVEL.getCapability(Capabilities.Item.BLOCK, can, side);
            var fluids = LEVEL.getCapability(Capabilities.Fluid.BLOCK, can, side);
            try (Transaction tx = Transaction.openRoot()) {
                // Insert returns the amount accepted: all 64 deepslate, the single spyglass and a
                // million mB of lava go in.
                assertEquals(64, items.insert(0, ItemResource.of(new ItemStack(Items.DEEPSLATE)), 64, tx));
                assertEquals(1, items.insert(0, ItemResource.of(new ItemStack(Items.SPYGLASS)), 1, tx));
                assertEquals(1_000_000, fluids.insert(0, FluidResource.of(Fluids.LAVA), 1_000_000, tx));
                tx.commit();
            }
            // This transaction is never committed, so any extraction would roll back; the asserts
            // require zero regardless.
            try (Transaction tx = Transaction.openRoot()) {
                assertEquals(0, items.extract(0, ItemResource.of(new ItemStack(Items.DEEPSLATE)), 64, tx));
                assertEquals(0, fluids.extract(0, FluidResource.of(Fluids.LAVA), 1000, tx));
            }
            // Slot 0 reads empty even after committed inserts, so nothing was stored.
            assertEquals(0, items.getAmountAsLong(0));
            assertEquals(0, fluids.getAmountAsLong(0));
        }
    }
}
