/*
 * Drives a quarry controller through the QuarrySite fixture in a running test game. It covers
 * chunk selection sent as network payloads, mining until the outputs are full and then finishing,
 * liquid walls and forced-chunk tickets, ticket checks at level load, claim protection through a
 * game-bus listener, the order in which refusals are reported, and the tanks kept by the
 * controller's item. The static claim predicate is shared by every test; each test that changes it
 * sets it back to deny nothing.
 */
package com.zenrerel.content.controller;

import static com.zenrerel.network.QuarryActionPayload.Action.*;
import static org.junit.jupiter.api.Assertions.*;

import com.enderio.core.common.storage.ItemStorage;
import com.enderio.enderio.api.filter.ItemFilterData;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOFluids;
import com.enderio.enderio.init.EIOItems;
import com.zenrerel.TestGame;
import com.zenrerel.ZenreRel;
import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.QuarrySite;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.Transfers;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModItems;
import com.zenrerel.network.QuarryActionPayload;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketSet;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.junit.jupiter.api.Test;

/** Selection from the screen, mining, tickets, claims, item form; refusal order. */
class QuarryControllerBlockEntityTest {
    /**
     * Brackets give a message the same form as the lines site.send returns.
     */
    private static String msg(Component component) {
        return "[" + component.getString() + "]";
    }

    /**
     * Output slot n is mapped to its inventory index through OUTPUT.slot.
     */
    private static ItemStack out(QuarryControllerBlockEntity c, int slot) {
        return c.getInventory().getStack(QuarryControllerBlockEntity.OUTPUT.slot(slot));
    }

    @Test
    void selectionFromTheScreen() {
        QuarrySite site = new QuarrySite(0, 320, QuarryTier.ENHANCED);
        QuarryControllerBlockEntity c = site.controller;
        BlockPos pos = c.getBlockPos();
        // Chunk (0,11) is beyond the enhanced tier's reach, while (0,9) is within reach but has
        // not been scanned.
        assertEquals(List.of(msg(QuarryStates.TARGET_OUT_OF_RANGE.component())),
                site.send(QuarryActionPayload.setQueued(pos, site.chunk(0, 11), true)));
        assertEquals(List.of("[That chunk is not scanned yet]"), site.send(QuarryActionPayload.setQueued(pos, site.chunk(0, 9), true)));
        assertEquals(List.of(), site.send(QuarryActionPayload.setQueued(pos, site.chunk(2, 0), true)));
        assertEquals(List.of(), site.send(QuarryActionPayload.setBoxQueued(pos, site.chunk(1, 1), site.chunk(2, 2), true)));
        // The box adds its chunks with x varying fastest inside each z row: (1,1), (2,1), (1,2),
        // (2,2), after the single (2,0).
        assertEquals(List.of(site.chunk(2, 0), site.chunk(1, 1), site.chunk(2, 1), site.chunk(1, 2), site.chunk(2, 2)), c.getTargetChunks());
        site.send(QuarryActionPayload.setBoxQueued(pos, site.chunk(1, 1), site.chunk(1, 2), false));
        site.send(QuarryActionPayload.setQueued(pos, site.chunk(2, 1), false));
        assertEquals(List.of(site.chunk(2, 0), site.chunk(2, 2)), c.getTargetChunks());

        // The action's int argument carries the depth mode as its ordinal.
        site.send(SET_DEPTH_MODE, DepthMode.SURFACE.ordinal());
        assertEquals(DepthMode.SURFACE, c.getDepthMode());
        // Setting a fixed floor is refused below the Ender tier.
        assertEquals(List.of("[Only an Ender controller can set the floor]"), site.send(SET_FLOOR_Y, 40));
        site.send(START, 0);
        assertTrue(c.isRunning());
        assertEquals(List.of("[Stop the quarry first]"), site.send(QuarryActionPayload.setQueued(pos, site.chunk(1, 0), true)));
        assertEquals(List.of("[Stop the quarry to change the depth]"), site.send(SET_DEPTH_MODE, 0));
        // Clearing while running is ignored, so both chunks stay queued.
        site.send(CLEAR_SELECTION, 0);
        assertEquals(2, c.getTargetChunks().size());
        site.send(STOP, 0);
        site.send(CLEAR_SELECTION, 0);
        assertFalse(c.isRunning());
        assertEquals(List.of(), c.getTargetChunks());
        // Without the controller's screen open the request is dropped.
        TestGame.GAME.player.closeContainer();
        // printed captures chat output while the request is sent from the client side; with no
        // menu open the server ignores it.
        TestGame.printed(() -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                QuarryActionPayload.setQueued(pos, site.chunk(2, 0), true)));
        assertEquals(List.of(), c.getTargetChunks());
    }

    /** A pillar of the blocks, bottom first, on the surface in the middle of the chunk. */
    static BlockPos pillar(ChunkPos chunk, Block... blocks) {
        // WORLD_SURFACE gives the first free block above the ground at the chunk's middle, so the
        // pillar starts there and that position is returned.
        BlockPos top = TestGame.level().getHeightmapPos(Heightmap.Types.WORLD_SURFACE,
                new BlockPos(chunk.getMiddleBlockX(), 0, chunk.getMiddleBlockZ()));
        for (int i = 0; i < blocks.length; i++) TestGame.level().setBlockAndUpdate(top.above(i), blocks[i].defaultBlockState());
        return top;
    }

    @Test
    void miningFillsTheOutputsWaitsWhileFullAndFinishes() {
        QuarrySite site = new QuarrySite(0, 640, QuarryTier.ENHANCED);
        QuarryControllerBlockEntity c = site.controller;
        ItemStorage outputs = c.getInventory();
        // Using a water bucket on the controller fills its coolant tank with 1000 units.
        TestGame.use(c.getBlockPos(), new ItemStack(Items.WATER_BUCKET));
        ItemStack filter = new ItemStack(EIOItems.BASIC_ITEM_FILTER.get());
        filter.set(EIODataComponents.ITEM_FILTER, new ItemFilterData(List.of(new ItemStack(Blocks.DIRT.asItem())), true));
        TestGame.GAME.player.getInventory().setItem(1, filter);
        site.send(SET_DEPTH_MODE, DepthMode.SURFACE.ordinal());
        var menu = TestGame.GAME.player.containerMenu;
        // The last 9 menu slots are the player's hotbar, so size - 8 is hotbar slot 1, where the
        // filter was put.
        menu.quickMoveStack(TestGame.GAME.player, menu.slots.size() - 8);
        assertTrue(outputs.getStack(QuarryControllerBlockEntity.FILTER).is(EIOItems.BASIC_ITEM_FILTER.get()));
        // Eleven full stone stacks and 63 cobblestone leave room for exactly one more item.
        for (int i = 0; i < 11; i++) outputs.setStack(QuarryControllerBlockEntity.OUTPUT.slot(i), new ItemStack(Blocks.STONE.asItem(), 64));
        outputs.setStack(QuarryControllerBlockEntity.OUTPUT.slot(11), new ItemStack(Blocks.COBBLESTONE.asItem(), 63));
        int wornBefore = (int) site.obelisk.getWornBlocksTotal();
        // Dirt at the bottom, then three cobblestone; the filter holds dirt, which never shows up
        // in the outputs.
        BlockPos bottom = pillar(site.chunk(2, 0), Blocks.DIRT, Blocks.COBBLESTONE, Blocks.COBBLESTONE, Blocks.COBBLESTONE);
        site.start(site.chunk(2, 0));
        TestGame.tick(220);
        assertTrue(c.getMachineStates().contains(MachineState.FULL_OUTPUT), c.getMachineStates().toString());
        // The top cobblestone filled slot 11 to 64; the next one down cannot be stored, so mining
        // stops with it still in place.
        assertEquals(Blocks.COBBLESTONE, TestGame.level().getBlockState(bottom.above(2)).getBlock());
        assertEquals(Blocks.AIR, TestGame.level().getBlockState(bottom.above(3)).getBlock());
        assertEquals(15, c.getBlockState().getAnalogOutputSignal(TestGame.level(), c.getBlockPos(), Direction.NORTH));
        assertEquals(c.getMaxEnergyUse(), c.getOwnUsage());

        var port = TestGame.level().getCapability(Capabilities.Item.BLOCK, site.floor.south(2), Direction.SOUTH);
        // The port two blocks south of the site floor reaches the outputs; taking out 64 stone
        // frees slot 0.
        assertEquals(64, Transfers.extract(port, ItemResource.of(Blocks.STONE.asItem()), 64, false));
        TestGame.tick(20);
        assertTrue(c.getMachineStates().contains(QuarryStates.FINISHED), c.getMachineStates().toString());
        assertFalse(c.isRunning());
        assertEquals(Blocks.AIR, TestGame.level().getBlockState(bottom).getBlock());
        // The two remaining cobblestone land in the freed slot 0, and the dirt is not kept.
        assertEquals("2 minecraft:cobblestone", out(c, 0).toString());
        for (int i = 0; i < 12; i++) assertFalse(out(c, i).is(Blocks.DIRT.asItem()));
        assertEquals(13, c.getBlockState().getAnalogOutputSignal(TestGame.level(), c.getBlockPos(), Direction.NORTH));
        // Four blocks were broken, the filtered dirt included, and each adds to the obelisk's worn
        // total.
        assertEquals(4, site.obelisk.getWornBlocksTotal() - wornBefore);
        int coolant = c.getCoolantTank().getFluidAmount();
        // Mining used some of the single bucket of coolant, but not all of it.
        assertTrue(coolant > 900 && coolant < 1000, "coolant " + coolant);
    }

    /**
     * Returns the chunks that CHUNK_TICKETS force-loads for this owner, read from its non-ticking
     * set; with no tickets the set is empty.
     */
    private static Set<ChunkPos> forced(BlockPos owner) {
        TicketSet set = ZenreRel.CHUNK_TICKETS.getForcedChunks(TestGame.level()).get(owner);
        Set<ChunkPos> chunks = new HashSet<>();
        if (set != null) set.nonTicking().forEach(packed -> chunks.add(ChunkPos.unpack(packed)));
        return chunks;
    }

    @Test
    void drainingModesWallOffLiquidAndHoldTicketsWhileRunning() {
        // Only the Ender tier may set a fixed floor, here Y 90.
        QuarrySite site = new QuarrySite(320, 0, QuarryTier.ENDER);
        QuarryControllerBlockEntity c = site.controller;
        ChunkPos target = site.chunk(2, 0);
        BlockPos edge = new BlockPos(target.getMinBlockX(), 90, target.getMiddleBlockZ());
        var level = TestGame.level();
        // The west water is just outside the target chunk and must become wall; the south water
        // and the cobblestone are inside it and get mined.
        level.setBlockAndUpdate(edge.west(), Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(edge.south(2), Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(edge.east(3), Blocks.COBBLESTONE.defaultBlockState());
        level.setBlockAndUpdate(edge.east(3).above(), Blocks.COBBLESTONE.defaultBlockState());
        site.send(SET_DEPTH_MODE, DepthMode.Y_LEVEL.ordinal());
        site.send(SET_FLOOR_Y, 90);
        assertEquals(90, c.getFloorY());
        site.start(target);
        TestGame.tick(20);
        // While running, the controller's own chunk and the target chunk are both held.
        assertEquals(Set.of(ChunkPos.containing(c.getBlockPos()), target), forced(c.getBlockPos()));
        // The player walks away: the forced chunks tick and load their neighbours on their own.
        TestGame.moveTo(site.floor.east(3000));
        TestGame.tick(300);
        TestGame.moveTo(site.floor.above(2));
        assertTrue(c.getMachineStates().contains(QuarryStates.FINISHED), c.getMachineStates().toString());
        assertEquals(LiquidWall.WALL_BLOCK, level.getBlockState(edge.west()).getBlock());
        assertTrue(level.getBlockState(edge.south(2)).isAir());
        assertTrue(level.getBlockState(edge.east(3)).isAir());
        assertEquals("2 minecraft:cobblestone", out(c, 0).toString());
        // Finishing releases every ticket.
        assertEquals(Set.of(), forced(c.getBlockPos()));
    }

    /** At a level load the ticket controller keeps a running controller's tickets and drops others. */
    @Test
    void levelLoadKeepsOnlyTicketsOfRunningControllers() {
        QuarrySite site = new QuarrySite(320, 320, QuarryTier.ENHANCED);
        BlockPos pos = site.controller.getBlockPos();
        site.start(site.chunk(2, 0));
        TestGame.tick(5);
        Set<ChunkPos> held = forced(pos);
        // One ticket for the controller's chunk and one for the target.
        assertEquals(2, held.size());
        TicketController.validateTickets(TestGame.level());
        assertEquals(held, forced(pos));
        // With the base ticket turned off, the next tick drops the controller's chunk, and the
        // next validation drops the target ticket too.
        QuarryConfig.LOAD_BASE.set(false);
        try {
            TestGame.tick(1);
            assertEquals(Set.of(site.chunk(2, 0)), forced(pos));
            TicketController.validateTickets(TestGame.level());
            assertEquals(Set.of(), forced(pos));
            // No FORCED ticket of any owner may remain on the target chunk.
            assertTrue(TestGame.level().getChunkSource().ticketStorage().getTickets(site.chunk(2, 0).pack()).stream()
                    .noneMatch(ticket -> ticket.getType() == TicketType.FORCED));
        } finally {
            // The config, the run state and the open screen are restored so the other tests start
            // from the defaults.
            QuarryConfig.LOAD_BASE.set(true);
            site.send(STOP, 0);
            TestGame.GAME.player.closeContainer();
        }
    }

    /** A chunk the claim listener denies while mining is skipped, and the owner is told. */
    @Test
    void claimedChunksAreSkippedAndTheOwnerTold() {
        QuarrySite site = new QuarrySite(320, 640, QuarryTier.ENHANCED);
        ChunkPos claimed = site.chunk(2, 0);
        BlockPos denied = pillar(claimed, Blocks.COBBLESTONE);
        pillar(site.chunk(3, 0), Blocks.COBBLESTONE);
        site.send(SET_DEPTH_MODE, DepthMode.SURFACE.ordinal());
        site.send(QuarryActionPayload.setQueued(site.controller.getBlockPos(), claimed, true));
        // Starting on (3,0) runs the queue that also holds the claimed chunk; the claim is
        // switched on only while mining.
        site.start(site.chunk(3, 0));
        claim = claimed::equals;
        List<String> told = TestGame.printed(() -> TestGame.tick(250));
        claim = chunk -> false;
        assertTrue(told.contains("Chunk " + claimed.x() + ", " + claimed.z() + " is claimed: skipped"), told.toString());
        assertEquals(Blocks.COBBLESTONE, TestGame.level().getBlockState(denied).getBlock());
        // The claimed chunk counts as skipped, and only the single block in (3,0) is mined.
        assertEquals(1, site.controller.getClaimSkipped());
        assertEquals(1, site.controller.getBlocksMined());
    }

    /** The chunks a protection listener on the game bus denies to fake players. */
    private static Predicate<ChunkPos> claim = chunk -> false;

    static {
        // Registered once when the class loads, this listener cancels breaks by fake players
        // inside chunks the predicate claims.
        NeoForge.EVENT_BUS.addListener(BreakBlockEvent.class, event -> {
            if (event.getPlayer() instanceof FakePlayer && claim.test(ChunkPos.containing(event.getPos()))) event.setCanceled(true);
        });
    }

    @Test
    void refusalsComeInTheirOrder() {
        QuarrySite site = new QuarrySite(0, 0, QuarryTier.ENHANCED);
        QuarryControllerBlockEntity c = site.controller;
        var maxChunks = QuarryConfig.tier(QuarryTier.ENHANCED).maxChunks();
        ChunkPos far = site.chunk(0, 30);
        // trySetQueued returns null on success and a message on refusal.
        assertNull(c.trySetQueued(site.chunk(2, 0), true));
        maxChunks.set(1);
        // With a limit of 1 and one chunk queued, the full queue is reported before the far
        // chunk's range.
        assertEquals("Queue full: at most 1 chunks", c.trySetQueued(far, true).getString());
        maxChunks.set(49);
        site.pad.debugPlaceInOrbit(new ItemStack(ModItems.SATELLITE.get()));
        // With only a basic satellite in orbit, the far chunk is refused for lacking the enhanced
        // tier's satellite, both singly and as a box.
        assertEquals(QuarryStates.needsSatellite(QuarryTier.ENHANCED).component().getString(), c.trySetQueued(far, true).getString());
        assertEquals(QuarryStates.needsSatellite(QuarryTier.ENHANCED).component().getString(), c.trySetBox(far, far, true).getString());
        site.pad.debugPlaceInOrbit(new ItemStack(ModItems.ENHANCED_SATELLITE.get()));
        // Once the enhanced satellite is up, the same chunk is simply out of range.
        assertEquals(QuarryStates.TARGET_OUT_OF_RANGE.component().getString(), c.trySetQueued(far, true).getString());
        assertEquals("That chunk is not scanned yet", c.trySetQueued(site.chunk(0, 9), true).getString());
        // Every chunk in the x column of (1,0) counts as claimed.
        claim = chunk -> chunk.x() == site.chunk(1, 0).x();
        try {
            assertEquals("That chunk is claimed", c.trySetQueued(site.chunk(1, 0), true).getString());
            assertEquals("That chunk is claimed", c.trySetBox(site.chunk(1, 0), site.chunk(1, 9), true).getString());
            // A box that is only partly claimed keeps its unclaimed chunk, (0,1), and reports how
            // many it left out.
            assertEquals("1 claimed chunks were left out", c.trySetBox(site.chunk(1, 1), site.chunk(0, 1), true).getString());
        } finally {
            claim = chunk -> false;
        }
        assertEquals(List.of(site.chunk(2, 0), site.chunk(0, 1)), c.getTargetChunks());
        maxChunks.set(3);
        // Two queued plus a box of two makes four, over the limit of 3, so nothing from the box is
        // added.
        assertEquals("Too many chunks: at most 3", c.trySetBox(site.chunk(3, 0), site.chunk(3, 1), true).getString());
        maxChunks.set(49);
        assertEquals(2, c.getTargetChunks().size());
        // A box from (0,0) to (64,64) holds 65 × 65 chunks, far over 49.
        assertEquals("Too many chunks: at most 49", c.trySetBox(site.chunk(0, 0), site.chunk(64, 64), true).getString());
        c.start();
        // The running check comes before the size check: the same oversized box now gets the stop
        // message.
        assertEquals("Stop the quarry first", c.trySetBox(site.chunk(0, 0), site.chunk(64, 64), true).getString());
        c.stop();
    }

    /** The broken controller's item keeps its coolant and XP, and placing it restores them. */
    @Test
    void brokenControllerKeepsItsTanks() {
        BlockPos pos = QuarrySite.plot(320, 960);
        QuarrySite.place(pos, new ItemStack(ModBlocks.QUARRY_CONTROLLER.get()));
        // Buckets of water and liquid XP fill the two tanks to 1000 each.
        TestGame.use(pos, new ItemStack(Items.WATER_BUCKET));
        TestGame.use(pos, new ItemStack(EIOFluids.XP_JUICE_BUCKET.get()));
        assertTrue(TestGame.GAME.player.gameMode.destroyBlock(pos));
        List<ItemEntity> drops = TestGame.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(1, drops.size());
        // The entity is removed so the player cannot pick it up; its stack is still used to place
        // the block.
        drops.getFirst().discard();
        QuarrySite.place(pos.east(2), drops.getFirst().getItem());
        QuarryControllerBlockEntity placed = (QuarryControllerBlockEntity) TestGame.level().getBlockEntity(pos.east(2));
        assertEquals(1000, placed.getCoolantTank().getFluidAmount());
        assertEquals(1000, placed.getXpTank().getFluidAmount());
    }
}
