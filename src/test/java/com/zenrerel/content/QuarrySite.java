/*
 * Builds a working quarry the way a player would, using TestGame.use wherever possible so placing,
 * inserting and linking run through the game's own handlers. The constructor fills the final
 * fields in build order: floor, controller, port and power, obelisk and crystal, dish, then pad
 * and satellite. It then ticks 200 times, so the structures form and the satellite scans. The
 * static helpers plot, square, place and link are shared with other tests. chunk, send and start
 * drive the built controller with QuarryActionPayload as its screen would, opening the menu first
 * when it is not already the player's container.
 */
package com.zenrerel.content;

import com.enderio.enderio.init.EIOItems;
import com.zenrerel.TestGame;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.controller.QuarryControllerMenu;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModItems;
import com.zenrerel.network.QuarryActionPayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * A quarry built in test region 2 as a player builds it: a 5x5 floor of plating with a port fed by
 * a dev power block, the controller on the ring, the obelisk with a crystal, one dish fed through
 * its port and linked, and a launch pad linked to the controller with a satellite in orbit that
 * has scanned the chunks near it.
 */
public final class QuarrySite {
    /**
     * Centre of the plating layer at y 80; every other part of the site is placed relative to it.
     */
    public final BlockPos floor;
    public final QuarryControllerBlockEntity controller;
    public final CrystalObeliskBlockEntity obelisk;
    public final SatelliteDishBlockEntity dish;
    public final LaunchPadBlockEntity pad;

    /** Clears a flat plot and builds the site with its floor centre {@code dx, dz} from region 2's corner. */
    public QuarrySite(int dx, int dz, QuarryTier tier) {
        ServerLevel level = TestGame.level();
        floor = plot(dx, dz);
        square(floor, 2, ModBlocks.quarryPlating(tier).get());
        // place() clears the plating at the north edge of the 5x5 first, so the controller takes
        // that ring slot, resting on the smooth stone below.
        place(floor.north(2), new ItemStack(ModBlocks.controller(tier).get()));
        controller = (QuarryControllerBlockEntity) level.getBlockEntity(floor.north(2));
        // The port replaces the plating at the south edge, and the dev power block just outside
        // it, at south(3), feeds it.
        level.setBlockAndUpdate(floor.south(2), ModBlocks.QUARRY_PORT.get().defaultBlockState());
        level.setBlockAndUpdate(floor.south(3), ModBlocks.DEV_POWER.get().defaultBlockState());
        place(floor.above(), new ItemStack(ModBlocks.CRYSTAL_OBELISK.get()));
        obelisk = (CrystalObeliskBlockEntity) level.getBlockEntity(floor.above());
        // The crystal and the capacitor are inserted by using them on the block, the same path a
        // player's click takes.
        TestGame.use(obelisk.getBlockPos(), new ItemStack(ModItems.LASER_CRYSTAL.get()));
        TestGame.use(controller.getBlockPos(), new ItemStack(EIOItems.OCTADIC_CAPACITOR.get()));

        // The dish sits 6 east of the floor centre on its own 3x3 plating; its port is on the ring
        // east of it, with power one block further out.
        BlockPos dishPos = floor.east(6);
        square(dishPos, 1, ModBlocks.dishPlating(tier).get());
        level.setBlockAndUpdate(dishPos, ModBlocks.dish(tier).get().defaultBlockState());
        level.setBlockAndUpdate(dishPos.east(), ModBlocks.SATELLITE_DISH_PORT.get().defaultBlockState());
        level.setBlockAndUpdate(dishPos.east(2), ModBlocks.DEV_POWER.get().defaultBlockState());
        dish = (SatelliteDishBlockEntity) level.getBlockEntity(dishPos);
        TestGame.use(dishPos, new ItemStack(EIOItems.OCTADIC_CAPACITOR.get()));
        link(dishPos, obelisk.getBlockPos());

        // The pad centre is 10 north, with a 5x5 of pad plating, the radar on its west edge and
        // the pad block on its south edge.
        BlockPos padCentre = floor.north(10);
        square(padCentre, 2, ModBlocks.LAUNCH_PAD_PLATING.get());
        level.setBlockAndUpdate(padCentre.west(2), ModBlocks.GROUND_RADAR.get().defaultBlockState());
        place(padCentre.south(2), new ItemStack(ModBlocks.LAUNCH_PAD.get()));
        pad = (LaunchPadBlockEntity) level.getBlockEntity(padCentre.south(2));
        link(controller.getBlockPos(), pad.getBlockPos());
        // The satellite is put straight into orbit rather than launched.
        pad.debugPlaceInOrbit(new ItemStack(ModItems.satellite(tier).get()));
        TestGame.tick(200);
    }

    /** The chunk {@code dx, dz} chunks from the floor's chunk. */
    public ChunkPos chunk(int dx, int dz) {
        // Offsets from the floor's chunk; chunk(1, -1) is the chunk one east and one north of it.
        ChunkPos at = ChunkPos.containing(floor);
        return new ChunkPos(at.x() + dx, at.z() + dz);
    }

    /** Sends the payload as the controller's screen does, with its menu open; returns what was printed. */
    public List<String> send(QuarryActionPayload payload) {
        if (!(TestGame.GAME.player.containerMenu instanceof QuarryControllerMenu)) TestGame.use(controller.getBlockPos(), ItemStack.EMPTY);
        // Output printed while the payload is handled is captured and returned, so callers can
        // assert on any message it produces.
        return TestGame.printed(() -> ClientPacketDistributor.sendToServer(payload));
    }

    public List<String> send(QuarryActionPayload.Action action, long value) {
        // The payload's fourth value is always 0 for these two-argument sends.
        return send(new QuarryActionPayload(controller.getBlockPos(), action, value, 0));
    }

    /** Queues the chunk and starts, then closes the screen. */
    public void start(ChunkPos chunk) {
        send(QuarryActionPayload.setQueued(controller.getBlockPos(), chunk, true));
        send(QuarryActionPayload.Action.START, 0);
        // Closes the menu, so that later uses of the controller start with no container open.
        TestGame.GAME.player.closeContainer();
    }

    /**
     * Moves the player to a cleared flat plot {@code dx, dz} from region 2's corner, smooth stone
     * at y 79 and air above; returns the plot's centre at y 80 (x -4..10, z -14..4 around it).
     */
    public static BlockPos plot(int dx, int dz) {
        BlockPos corner = TestGame.region(2).offset(dx, 0, dz);
        // y is fixed at 80, whatever height region 2's corner has.
        BlockPos floor = new BlockPos(corner.getX(), 80, corner.getZ());
        TestGame.moveTo(floor.above(2));
        for (int x = -4; x <= 10; x++) {
            for (int z = -14; z <= 4; z++) {
                // UPDATE_CLIENTS sends the change to clients without the neighbour updates that
                // setBlockAndUpdate performs.
                TestGame.level().setBlock(floor.offset(x, -1, z), Blocks.SMOOTH_STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                // Eight layers of air, y 80 to 87, are cleared above the stone in every column of
                // the 15x19 plot.
                for (int y = 0; y < 8; y++) TestGame.level().setBlock(floor.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        return floor;
    }

    /** Links two blocks with the laser linker: a click on each. */
    public static void link(BlockPos first, BlockPos second) {
        ItemStack linker = new ItemStack(ModItems.LASER_LINKER.get());
        // The same stack is used for both clicks, so whatever the first click records on it is
        // still there for the second.
        TestGame.use(first, linker);
        TestGame.use(second, linker);
    }

    /** The player places the block item on the block below {@code pos}. */
    public static void place(BlockPos pos, ItemStack item) {
        // The spot is cleared first; using the item on the block below then places it on that
        // block's top face, at pos.
        TestGame.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        TestGame.use(pos.below(), item);
    }

    /** Fills the square of the given radius around {@code centre} with the block. */
    public static void square(BlockPos centre, int radius, Block block) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos pos = centre.offset(x, 0, z);
                // updateFromNeighbourShapes gives each block the shape its neighbours call for;
                // radius 2 fills a 5x5 and radius 1 a 3x3.
                TestGame.level().setBlockAndUpdate(pos, Block.updateFromNeighbourShapes(block.defaultBlockState(), TestGame.level(), pos));
            }
        }
    }
}
