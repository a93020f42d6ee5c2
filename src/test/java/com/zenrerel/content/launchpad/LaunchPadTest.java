/*
 * Drives the launch pad end to end as a player would: build the plating, place the controller and
 * radar by item use, pour fuel and dew through the port, fill the menu and press its buttons, then
 * tick the level through flights. The helpers share one server level and the test player. build
 * returns a Site, pour and charge go through the port's capabilities, press runs the real menu and
 * returns the chat output, and fly ticks until the flight ends. Each test builds in its own slot
 * so pads never overlap.
 */
package com.zenrerel.content.launchpad;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.ZenreRel;
import com.zenrerel.client.RemoteSatellites;
import com.zenrerel.content.ConnectedFrameBlock;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.radar.GroundRadarBlockEntity;
import com.zenrerel.content.satellite.SatelliteItem;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModDataComponents;
import com.zenrerel.init.ModItems;
import com.zenrerel.init.ModTickets;
import com.zenrerel.network.ModNetwork;
import com.zenrerel.network.QuarryActionPayload;

import com.enderio.enderio.init.EIODataComponents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/** The launch pad, its satellite and ground radar, run as the player runs them. */
class LaunchPadTest {
    static final ServerLevel LEVEL = TestGame.level();
    /**
     * Fluid paths in the enderio namespace, resolved against the fluid registry in pour.
     */
    static final String FUEL = "fluid_rocket_fuel_still", DEW = "fluid_dew_of_the_void_still";

    /** A pad: 5x5 plating, the controller on the south ring, a port east and the radar west. */
    record Site(BlockPos centre, LaunchPadBlockEntity pad) {
        /**
         * Controller, port and radar each sit two blocks from the centre, on the outer ring of the
         * 5x5 plating.
         */
        BlockPos controller() { return centre.south(2); }
        BlockPos port() { return centre.east(2); }
        BlockPos radar() { return centre.west(2); }
    }

    /** Builds a pad in its own slot of the region (200 blocks apart), placing radar and controller by hand. */
    static Site build(int slot) {
        // Slots are 200 blocks apart along z; for example, slot 4 puts the centre at region x + 8,
        // y 100, region z + 808.
        BlockPos r = TestGame.region(1), c = new BlockPos(r.getX() + 8, 100, r.getZ() + 8 + slot * 200);
        // The player stands six blocks south of the centre, just off the plating.
        TestGame.moveTo(c.south(6));
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                LEVEL.setBlockAndUpdate(c.offset(dx, 0, dz), ModBlocks.LAUNCH_PAD_PLATING.get().defaultBlockState());
        // The port overwrites the east ring plate.
        LEVEL.setBlockAndUpdate(c.east(2), ModBlocks.LAUNCH_PAD_PORT.get().defaultBlockState());
        // Sets the player's yaw before the two placements so every build places them from the same
        // direction.
        TestGame.GAME.player.setYRot(180);
        // Clears the west and south ring plates and puts stone under each, then uses the item on
        // the stone's top as a player would: the radar goes west and the pad item south.
        for (BlockPos at : List.of(c.west(2), c.south(2))) {
            LEVEL.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
            LEVEL.setBlockAndUpdate(at.below(), Blocks.STONE.defaultBlockState());
            TestGame.use(at.below(), new ItemStack(at.equals(c.west(2)) ? ModItems.GROUND_RADAR.get() : ModItems.LAUNCH_PAD.get()));
        }
        // The pad's block entity is at the controller spot, south(2), not at the centre.
        return new Site(c, (LaunchPadBlockEntity) LEVEL.getBlockEntity(c.south(2)));
    }

    /** A pad with a satellite of the item in orbit, launched with {@code fuel} in the tank. */
    static Site inOrbit(int slot, Item satellite, int fuel) {
        Site site = build(slot);
        pour(site, FUEL, fuel);
        // Presses launch with a rocket and the chosen satellite loaded; fly then waits for the
        // rocket to land, which leaves the satellite up.
        press(site, LaunchPadMenu.BUTTON_LAUNCH, new ItemStack(ModItems.ROCKET.get()), new ItemStack(satellite));
        fly(site.pad());
        return site;
    }

    /** Pours fluid into the pad through its port's fluid capability, as a pipe does; returns what went in. */
    static int pour(Site site, String fluid, int amount) {
        // Asks for the port's east face, the side facing away from the pad.
        var handler = LEVEL.getCapability(Capabilities.Fluid.BLOCK, site.port(), Direction.EAST);
        var resource = FluidResource.of(BuiltInRegistries.FLUID.getValue(Identifier.fromNamespaceAndPath("enderio", fluid)));
        int in = 0;
        // Inserts until the amount is in or 20 rounds have passed, ticking five between rounds; a
        // full tank caps the total, as 20000 offered yielding 16000 shows.
        for (int i = 0; i < 20 && in < amount; i++) {
            try (Transaction tx = Transaction.openRoot()) {
                in += handler.insert(resource, amount - in, tx);
                tx.commit();
            }
            TestGame.tick(5);
        }
        return in;
    }

    /** Feeds energy into the pad through its port's energy capability. */
    static void charge(Site site, int amount) {
        var energy = LEVEL.getCapability(Capabilities.Energy.BLOCK, site.port(), Direction.EAST);
        try (Transaction tx = Transaction.openRoot()) {
            // The accepted amount is ignored; tests check the pad's energy themselves.
            energy.insert(amount, tx);
            tx.commit();
        }
    }

    /** Opens the pad's menu by using it, shift-clicks the stacks in, presses button {@code id}; returns the messages. */
    static String press(Site site, int id, ItemStack... load) {
        var player = TestGame.GAME.player;
        // Using the controller with an empty hand opens the pad menu as the player's container
        // menu.
        TestGame.use(site.controller(), ItemStack.EMPTY);
        LaunchPadMenu menu = (LaunchPadMenu) player.containerMenu;
        for (ItemStack stack : load) {
            player.getInventory().setItem(0, stack);
            // The slot is matched by == on the stack object, so the very stack just put in hotbar
            // slot 0 is shift-clicked into the pad; orElseThrow fails if no slot holds it.
            menu.clicked(menu.slots.stream().filter(s -> s.getItem() == stack).findFirst().orElseThrow().index, 0,
                    ClickType.QUICK_MOVE, player);
        }
        // Gathers the chat lines printed by the button; an empty join means the action went ahead
        // silently.
        List<String> out = TestGame.printed(() -> menu.clickMenuButton(player, id));
        // Closes the menu so the next press opens it fresh.
        player.closeContainer();
        return String.join("\n", out);
    }

    static void fly(LaunchPadBlockEntity pad) {
        // Gives up after 500 ticks, and the assert then fails if the pad is still flying.
        for (int i = 0; i < 500 && pad.isFlying(); i++) TestGame.tick(1);
        assertFalse(pad.isFlying());
    }

    static ItemStack slot(LaunchPadBlockEntity pad, boolean rocket) {
        // ROCKET and SATELLITE are the pad inventory's slot indices for the two loads.
        return pad.getInventory().getStack(rocket ? LaunchPadBlockEntity.ROCKET : LaunchPadBlockEntity.SATELLITE);
    }

    /** A basic quarry controller beside the player, linked to the pad with the laser linker. */
    static QuarryControllerBlockEntity linkedController(Site site) {
        // Three west and five south of the centre, off the plating.
        BlockPos at = site.centre().offset(-3, 0, 5);
        LEVEL.setBlockAndUpdate(at, ModBlocks.QUARRY_CONTROLLER.get().defaultBlockState());
        ItemStack linker = new ItemStack(ModItems.LASER_LINKER.get());
        // Uses the linker on the controller and then on the pad to link them; the chat output is
        // captured and discarded.
        TestGame.printed(() -> {
            TestGame.use(at, linker);
            TestGame.use(site.controller(), linker);
        });
        // Empties the hand so the linker plays no part in later item uses.
        TestGame.GAME.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return (QuarryControllerBlockEntity) LEVEL.getBlockEntity(at);
    }

    @Test
    void padFormsAroundItsCentreAndReportsWhatIsMissing() {
        Site site = build(0);
        LaunchPadBlockEntity pad = site.pad();
        // The pad found the centre of the plating it sits on and flagged that plate with CENTER.
        assertEquals(site.centre(), pad.getPadCenter());
        assertTrue(LEVEL.getBlockState(site.centre()).getValue(LaunchPadPlatingBlock.CENTER));
        assertEquals(site.radar(), pad.getRadarPos());
        // The radar stores the pad's block entity position, which is the controller spot.
        assertEquals(site.controller(), ((GroundRadarBlockEntity) LEVEL.getBlockEntity(site.radar())).getStationPos());
        assertTrue(pad.isFormed() && pad.hasSky());
        assertTrue(pad.getMachineStates().stream().noneMatch(s -> s == QuarryStates.PAD_INCOMPLETE
                || s == QuarryStates.NO_SKY || s == QuarryStates.NO_RADAR));

        // Stone three above the centre blocks the sky; twenty ticks let the pad re-check.
        LEVEL.setBlockAndUpdate(site.centre().above(3), Blocks.STONE.defaultBlockState());
        TestGame.tick(20);
        assertTrue(pad.getMachineStates().contains(QuarryStates.NO_SKY));
        LEVEL.setBlockAndUpdate(site.centre().above(3), Blocks.AIR.defaultBlockState());
        // Replacing the radar with plating clears the sky problem and brings NO_RADAR.
        LEVEL.setBlockAndUpdate(site.radar(), ModBlocks.LAUNCH_PAD_PLATING.get().defaultBlockState());
        TestGame.tick(20);
        assertFalse(pad.getMachineStates().contains(QuarryStates.NO_SKY));
        assertTrue(pad.getMachineStates().contains(QuarryStates.NO_RADAR));
        // Removing a plate north of the centre breaks the 5x5: only PAD_INCOMPLETE is reported,
        // NO_RADAR drops out and the centre loses its flag.
        LEVEL.setBlockAndUpdate(site.centre().north(), Blocks.AIR.defaultBlockState());
        TestGame.tick(20);
        assertTrue(pad.getMachineStates().contains(QuarryStates.PAD_INCOMPLETE));
        assertFalse(pad.getMachineStates().contains(QuarryStates.NO_RADAR));
        assertFalse(LEVEL.getBlockState(site.centre()).getValue(LaunchPadPlatingBlock.CENTER));
    }

    @Test
    void launchDeploysTheSatelliteAndASecondLaunchRecoversIt() {
        Site site = build(1);
        LaunchPadBlockEntity pad = site.pad();
        // The tank accepts 16000 of the 20000 offered.
        assertEquals(16_000, pour(site, FUEL, 20_000));
        assertEquals("", press(site, 0, new ItemStack(ModItems.ROCKET.get()), new ItemStack(ModItems.SATELLITE.get())));
        // The launch spent 1000, taking 16000 to 15000.
        assertEquals(15_000, pad.getFuel());
        assertTrue(slot(pad, true).isEmpty() && slot(pad, false).isEmpty());
        List<FlightPhase> seen = new ArrayList<>(List.of(pad.getPhase()));
        // Ticks through a whole flight plus five, recording each phase change in order.
        for (int i = 0; i < FlightPhase.totalFlightTicks() + 5; i++) {
            TestGame.tick(1);
            if (pad.getPhase() != seen.getLast()) seen.add(pad.getPhase());
        }
        assertEquals(List.of(FlightPhase.COUNTDOWN, FlightPhase.ASCENT, FlightPhase.ORBIT_OPS, FlightPhase.DESCENT,
                FlightPhase.IDLE), seen);
        assertTrue(pad.hasSatelliteInOrbit());
        assertEquals(QuarryTier.BASIC, pad.getSatelliteTier());
        // After landing the rocket is back in its slot and the satellite stays in orbit.
        assertTrue(slot(pad, true).is(ModItems.ROCKET.get()) && slot(pad, false).isEmpty());

        // Button 0 with nothing loaded and a satellite up starts a recovery rather than a launch.
        assertEquals("", press(site, 0));
        assertEquals(FlightPhase.Mission.RECOVER, pad.getMission());
        fly(pad);
        assertFalse(pad.hasSatelliteInOrbit());
        assertTrue(slot(pad, true).is(ModItems.ROCKET.get()) && slot(pad, false).is(ModItems.SATELLITE.get()));
        // The recovery flight cost 500, taking 15000 to 14500.
        assertEquals(14_500, pad.getFuel());
    }

    @Test
    void launchAndFlightRefusalsSayWhatIsMissingAndCostNothing() {
        Site site = build(9);
        LaunchPadBlockEntity pad = site.pad();
        // Refusals come in order: rocket, satellite, fuel, sky, structure; each press adds the
        // next missing thing, and stacks loaded earlier stay in the pad.
        assertEquals("[No rocket on the pad]", press(site, 0));
        assertEquals("[No satellite to launch]", press(site, 0, new ItemStack(ModItems.ROCKET.get())));
        // tryTransfer returns a message component, and with nothing up it refuses.
        assertEquals("No satellite in orbit to move", pad.tryTransfer(1, 0).getString());
        // The message sets the 1000 mB a launch needs against the tank's 0.
        assertEquals("[Not enough rocket fuel: 0 / 1000 mB]", press(site, 0, new ItemStack(ModItems.SATELLITE.get())));
        pour(site, FUEL, 1_500);
        // Stone five above the centre is enough to block the sky.
        LEVEL.setBlockAndUpdate(site.centre().above(5), Blocks.STONE.defaultBlockState());
        assertEquals("[No open sky above the pad]", press(site, 0));
        LEVEL.setBlockAndUpdate(site.centre().above(5), Blocks.AIR.defaultBlockState());
        LEVEL.setBlockAndUpdate(site.centre().east(), Blocks.AIR.defaultBlockState());
        assertEquals("[The launch pad is incomplete]", press(site, 0));
        // None of the refused presses spent fuel or unloaded the rocket or satellite.
        assertEquals(1_500, pad.getFuel());
        assertFalse(slot(pad, true).isEmpty() || slot(pad, false).isEmpty());
        LEVEL.setBlockAndUpdate(site.centre().east(), ModBlocks.LAUNCH_PAD_PLATING.get().defaultBlockState());

        // With 1500 fuel and everything in place the launch goes ahead; both buttons then report
        // busy until the flight ends.
        assertEquals("", press(site, 0));
        assertEquals("[The launch pad is busy]", press(site, 0));
        assertEquals("[The launch pad is busy]", press(site, 1));
        fly(pad);
        // A Basic satellite in orbit can be neither moved nor resupplied.
        assertEquals("A Basic satellite can't change orbit", pad.tryTransfer(1, 0).getString());
        assertEquals("[Only a Void Satellite in orbit can be resupplied]", press(site, 1));
        // Recovery needs the satellite slot empty to receive the satellite.
        assertEquals("[Empty the satellite slot to recover the satellite]", press(site, 0, new ItemStack(ModItems.SATELLITE.get())));
    }

    @Test
    void resupplyCarriesDewUpToTheVoidSatellite() {
        Site site = build(2);
        LaunchPadBlockEntity pad = site.pad();
        pour(site, FUEL, 16_000);
        pour(site, DEW, 3_000);
        press(site, 0, new ItemStack(ModItems.ROCKET.get()), new ItemStack(ModItems.VOID_SATELLITE.get()));
        fly(pad);
        // The 3000 dew in the pad went up with the Void Satellite, leaving the pad's tank empty.
        assertTrue(pad.isVoidSatelliteUp());
        assertEquals(3_000, pad.getSatelliteDew());
        assertEquals(0, pad.getDewTank().getFluidAmount());
        assertEquals("The Void Satellite can't be moved", pad.tryTransfer(1, 0).getString());
        // With the pad's dew tank empty, a resupply is refused.
        assertEquals("[No Dew of the Void in the pad]", press(site, 1));

        // 8000 is poured, but the resupply carries only 5000, bringing the satellite from 3000 to
        // 8000 and leaving 3000 in the pad.
        pour(site, DEW, 8_000);
        assertEquals("", press(site, 1));
        assertEquals(FlightPhase.Mission.RESUPPLY, pad.getMission());
        assertEquals(3_000, pad.getDewTank().getFluidAmount());
        fly(pad);
        assertEquals(8_000, pad.getSatelliteDew());
        // 4000 fuel remains after the launch and the resupply.
        assertEquals(16_000 - 8_000 - 4_000, pad.getFuel());
        // With the satellite holding 8000, another resupply is refused even though the pad still
        // has dew.
        assertEquals("[The satellite's dew tank is full]", press(site, 1));
    }

    @Test
    void transferMovesTheOrbitAndThePadHoldsItsChunkWhileAway() {
        // An Enhanced satellite can change orbit, unlike the Basic one.
        Site site = inOrbit(4, ModItems.ENHANCED_SATELLITE.get(), 16_000);
        LaunchPadBlockEntity pad = site.pad();
        charge(site, 100_000);
        TestGame.tick(40);
        QuarryControllerBlockEntity controller = linkedController(site);
        BlockPos at = controller.getBlockPos();
        // One chunk west of the current orbit chunk becomes the controller's only target.
        ChunkPos west = new ChunkPos(pad.getOrbitChunk().x() - 1, pad.getOrbitChunk().z());
        // Opens the controller's screen before the payloads below are sent to the server.
        TestGame.use(at, ItemStack.EMPTY);
        ClientPacketDistributor.sendToServer(QuarryActionPayload.setQueued(at, west, true));
        assertEquals(List.of(west), controller.getTargetChunks());
        // A plating for the radar: no uplink, so the far orbit is not scanned (and loaded) in this test.
        LEVEL.setBlockAndUpdate(site.radar(), ModBlocks.LAUNCH_PAD_PLATING.get().defaultBlockState());
        // 11 chunks is beyond the 10-chunk limit, so the move is refused with a chat line.
        assertEquals("[Too far: at most 10 chunks from the pad]", String.join("", TestGame.printed(() ->
                ClientPacketDistributor.sendToServer(QuarryActionPayload.transferSatellite(at, 11, 0)))));
        assertEquals("The satellite is already there", pad.tryTransfer(0, 0).getString());
        // 10 east and 10 south is sqrt(200), about 14.142 chunks, so the distance part of the cost
        // rounds 1414.2 up to 1415.
        ClientPacketDistributor.sendToServer(QuarryActionPayload.transferSatellite(at, 10, 10));
        TestGame.GAME.player.closeContainer();
        // 1000 return fuel plus ceil(14.14 chunks * 100).
        assertEquals(16_000 - 2_000 - 2_415, pad.getFuel());
        TestGame.tick(100);
        // After 100 ticks the move is under way, and a forced-chunk entry is kept under the pad's
        // controller position.
        assertTrue(pad.isRelocating());
        assertTrue(ZenreRel.CHUNK_TICKETS.getForcedChunks(LEVEL).containsKey(site.controller()));
        // The flight goes on while the player is far away, in the pad's forced chunk.
        FlightPhase phase = pad.getPhase();
        // With the player 800 blocks north, the phase still changes over 300 ticks.
        TestGame.moveTo(site.centre().north(800));
        TestGame.tick(300);
        assertNotEquals(phase, pad.getPhase());
        TestGame.moveTo(site.centre().south(6));

        // Ticks out the rest of the flight while capturing chat, which must include the arrival
        // line.
        String told = String.join("", TestGame.printed(() -> TestGame.tick(FlightPhase.totalFlightTicks() - 300)));
        assertTrue(told.contains("Satellite arrived over"), told);
        // The orbit now sits 10 chunks east and 10 south of the chunk holding the centre.
        assertEquals(new ChunkPos(ChunkPos.containing(site.centre()).x() + 10, ChunkPos.containing(site.centre()).z() + 10),
                pad.getOrbitChunk());
        assertFalse(pad.isRelocating());
        // Arrival empties the controller's target list.
        assertEquals(List.of(), controller.getTargetChunks());
        // The forced chunk stays after arrival, while the satellite is away from the pad.
        assertTrue(ZenreRel.CHUNK_TICKETS.getForcedChunks(LEVEL).containsKey(site.controller()));

        // After a recovery the forced chunk is released and the orbit offset is back to 0.
        press(site, 0);
        TestGame.tick(100);
        assertTrue(pad.isRocketAway());
        fly(pad);
        TestGame.tick(10);
        assertFalse(ZenreRel.CHUNK_TICKETS.getForcedChunks(LEVEL).containsKey(site.controller()));
        assertEquals(0, pad.getOrbitDx());
    }

    @Test
    void radarUplinkScansTheGroundRingByRingIntoImages() {
        // 1000 fuel is just enough for a single launch.
        Site site = inOrbit(3, ModItems.SATELLITE.get(), 1_000);
        LaunchPadBlockEntity pad = site.pad();
        // The uplink reports no power until the port is charged, and comes online one tick later.
        assertEquals(UplinkStatus.NO_POWER, pad.getUplink());
        charge(site, 100_000);
        TestGame.tick(1);
        assertEquals(UplinkStatus.ONLINE, pad.getUplink());
        boolean ticketed = false;
        // Ticks up to 2000 times until the scan ends; the chunk is read before each tick, and its
        // tickets are checked afterwards for one of type SCAN.
        for (int i = 0; i < 2_000 && !pad.isScanComplete(); i++) {
            ChunkPos scanning = pad.getScanningChunk();
            TestGame.tick(1);
            ticketed |= scanning != null && LEVEL.getChunkSource().ticketStorage().getTickets(scanning.pack()).stream()
                    .anyMatch(t -> t.getType() == ModTickets.SCAN.get());
        }
        assertTrue(pad.isScanComplete());
        assertTrue(ticketed, "an unloaded chunk is asked for with a scan ticket");
        ChunkPos orbit = pad.getOrbitChunk();
        // A chunk six east and six north of the orbit chunk has been imaged too.
        ChunkPos edge = new ChunkPos(orbit.x() + 6, orbit.z() - 6);
        assertNotNull(pad.getScanImage(edge));

        // Revision 0 asks for every image, so the minimap holds one per scanned chunk.
        var minimap = ModNetwork.buildMinimap(linkedController(site), 0);
        assertEquals(pad.getScanTotal(), minimap.images().size());
        assertTrue(minimap.images().stream().anyMatch(i -> i.chunk() == edge.pack() && Arrays.equals(i.pixels(), pad.getScanImage(edge))));
        // Asking again from the returned revision gives nothing, since no image changed in
        // between.
        assertEquals(List.of(), ModNetwork.buildMinimap(linkedController(site), minimap.revision()).images());
    }

    @Test
    void playersInRangeKeepAGhostOfTheSatelliteUntilTheReportsStop() {
        Site site = inOrbit(5, ModItems.SATELLITE.get(), 1_000);
        // 300 blocks away the player still draws the satellite's flight, and keeps it through 200
        // more ticks.
        TestGame.moveTo(site.centre().north(300));
        TestGame.tick(20);
        assertTrue(RemoteSatellites.drawsFlight(site.pad()));
        TestGame.tick(200);
        assertTrue(RemoteSatellites.drawsFlight(site.pad()), "keep-alives hold the ghost");
        // At 1100 blocks the reports stop, and within 70 ticks the ghost is gone.
        TestGame.moveTo(site.centre().north(1100));
        TestGame.tick(70);
        assertFalse(RemoteSatellites.drawsFlight(site.pad()));
    }

    @Test
    void scopingAtTheSatelliteGrantsTheAdvancement() {
        Site site = inOrbit(6, ModItems.SATELLITE.get(), 1_000);
        var player = TestGame.GAME.player;
        var advancement = TestGame.GAME.server.getAdvancements().get(ZenreRel.rl("spyglass_at_satellite"));
        ItemStack spyglass = new ItemStack(Items.SPYGLASS);
        player.setItemInHand(InteractionHand.MAIN_HAND, spyglass);
        // Starts using the spyglass before aiming, so the advancement is not yet done.
        player.gameMode.useItem(player, LEVEL, spyglass, InteractionHand.MAIN_HAND);
        assertFalse(player.getAdvancements().getOrStartProgress(advancement).isDone());
        for (int i = 0; i < 20; i++) {
            // Each tick aims at the satellite from the eye, with yaw atan2(-x, z) and pitch
            // -asin(y / length) in degrees, and holds it for 20 ticks.
            Vec3 to = Vec3.atLowerCornerOf(site.pad().getPadCenter()).add(site.pad().getSatellitePos(0))
                    .subtract(player.getEyePosition());
            player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
            player.setXRot((float) -Math.toDegrees(Math.asin(to.y / to.length())));
            TestGame.tick(1);
        }
        // Stops scoping and empties the hand so later item uses start bare-handed.
        player.stopUsingItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(player.getAdvancements().getOrStartProgress(advancement).isDone());
    }

    @Test
    void radarTellsItsLinkAndJoinsThePad() {
        Site site = build(7);
        charge(site, 1_234);
        BlockPos c = site.pad().getBlockPos();
        // The 1234 charged shows in the message as 1234 / 100000.
        assertEquals(List.of("[Linked to the launch pad at " + c.getX() + ", " + c.getY() + ", " + c.getZ()
                + " (1234 / 100000 µI)]"), TestGame.printed(() -> TestGame.use(site.radar(), ItemStack.EMPTY)));
        var radar = LEVEL.getBlockState(site.radar());
        // On the west ring the radar connects north, east and south to the pad but not west, off
        // the plating; the plate to its north connects back.
        assertTrue(radar.getValue(ConnectedFrameBlock.NORTH) && radar.getValue(ConnectedFrameBlock.EAST)
                && radar.getValue(ConnectedFrameBlock.SOUTH) && !radar.getValue(ConnectedFrameBlock.WEST));
        assertTrue(LEVEL.getBlockState(site.radar().north()).getValue(ConnectedFrameBlock.SOUTH));

        // One south of the controller lies off the plating; a radar placed there connects north to
        // the controller but is not linked.
        BlockPos lone = site.controller().south();
        LEVEL.setBlockAndUpdate(lone.below(), Blocks.STONE.defaultBlockState());
        TestGame.use(lone.below(), new ItemStack(ModItems.GROUND_RADAR.get()));
        assertTrue(LEVEL.getBlockState(lone).getValue(ConnectedFrameBlock.NORTH));
        assertEquals(List.of("[Not linked: place it on a launch pad's outer ring]"),
                TestGame.printed(() -> TestGame.use(lone, ItemStack.EMPTY)));
    }

    @Test
    void padComesBackFromItsSavedChunkAndBreaksIntoItsItemsKeepingItsTanks() {
        // 5000 fuel; the launch leaves 4000, as the checks after reload show.
        Site site = inOrbit(8, ModItems.SATELLITE.get(), 5_000);
        LaunchPadBlockEntity pad = site.pad();
        pour(site, DEW, 2_000);
        charge(site, 50_000);
        TestGame.tick(60);
        ChunkPos first = pad.getOrbitChunk();
        byte[] image = pad.getScanImage(first);
        assertNotNull(image);
        // Recorded before unloading so they can be compared after the reload.
        int scanned = pad.getScannedChunks(), energy = pad.getEnergy().getEnergyStored();

        // 500 blocks away the chunk unloads and the block entity is removed; coming back loads a
        // new one from its save.
        TestGame.moveTo(site.centre().north(500));
        TestGame.tick(5);
        assertTrue(pad.isRemoved());
        TestGame.moveTo(site.centre().south(6));
        LaunchPadBlockEntity back = (LaunchPadBlockEntity) LEVEL.getBlockEntity(site.controller());
        assertNotSame(pad, back);
        assertArrayEquals(image, back.getScanImage(first));
        assertEquals(scanned, back.getScannedChunks());
        assertEquals(QuarryTier.BASIC, back.getSatelliteTier());
        assertEquals(List.of(4_000, 2_000), List.of(back.getFuel(), back.getDewTank().getFluidAmount()));
        // Energy may drop by at most 40 across the unload and reload.
        assertTrue(energy - back.getEnergy().getEnergyStored() <= 40);

        // Breaking the controller unforms the pad and drops the rocket, the satellite and the pad
        // item.
        TestGame.GAME.player.gameMode.destroyBlock(site.controller());
        assertFalse(LEVEL.getBlockState(site.centre()).getValue(LaunchPadPlatingBlock.CENTER));
        List<ItemStack> drops = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(site.controller()).inflate(2))
                .stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.stream().anyMatch(s -> s.is(ModItems.ROCKET.get())));
        assertTrue(drops.stream().anyMatch(s -> s.is(ModItems.SATELLITE.get())));
        ItemStack item = drops.stream().filter(s -> s.is(ModItems.LAUNCH_PAD.get())).findFirst().orElseThrow();
        // The 4000 fuel and 2000 dew stay on the dropped item as data components.
        assertEquals(4_000, item.get(EIODataComponents.ITEM_FLUID_CONTENT).getAmount());
        assertEquals(2_000, item.get(ModDataComponents.PAD_DEW.get()).getAmount());

        // Placing the item again on the stone below restores both tanks.
        TestGame.use(site.controller().below(), item);
        LaunchPadBlockEntity placed = (LaunchPadBlockEntity) LEVEL.getBlockEntity(site.controller());
        assertEquals(List.of(4_000, 2_000), List.of(placed.getFuel(), placed.getDewTank().getFluidAmount()));
    }

    @Test
    void scanOrderImagePagingDewAndMoveTimeFollowTheirRules() {
        // Radius 1 covers 9 chunks: the centre first, then the ring clockwise from the north-west
        // corner, as the joined string shows.
        ScanCoverage ring = ScanCoverage.of(1);
        List<String> walk = new ArrayList<>();
        for (int i = 0; i < ring.total(); i++) {
            walk.add(Arrays.toString(ring.offset(i)));
            // indexOf inverts offset for every index.
            assertEquals(i, ring.indexOf(ring.offset(i)[0], ring.offset(i)[1]));
        }
        assertEquals("[0, 0] [-1, -1] [0, -1] [1, -1] [1, 0] [1, 1] [0, 1] [-1, 1] [-1, 0]", String.join(" ", walk));
        // An offset outside the radius returns -1.
        assertEquals(-1, ring.indexOf(2, 0));

        ScanImageStore store = new ScanImageStore();
        // Each new chunk's image is stored and reports true, taking revisions 1, 2 and 3 for x =
        // 0, 1 and 2.
        for (int x = 0; x < 3; x++) assertTrue(store.put(new ChunkPos(x, 0), new byte[]{(byte) x}));
        // The same bytes again for chunk 1 change nothing and return false; new bytes for chunk 0
        // return true and take revision 4.
        assertFalse(store.put(new ChunkPos(1, 0), new byte[]{1}));
        assertTrue(store.put(new ChunkPos(0, 0), new byte[]{9}));
        // From revision 0 with a limit of 2 the oldest come first: revisions 2 and 3, since chunk
        // 0 is now at 4; from 3 only 4 remains, and a filter for x == 2 leaves 3.
        assertEquals(List.of(2, 3), store.changedSince(0, c -> true, 2).stream().map(ScanImageStore.ScanImage::revision).toList());
        assertEquals(List.of(4), store.changedSince(3, c -> true, 2).stream().map(ScanImageStore.ScanImage::revision).toList());
        assertEquals(List.of(3), store.changedSince(0, c -> ChunkPos.getX(c) == 2, 9).stream()
                .map(ScanImageStore.ScanImage::revision).toList());

        ItemStack satellite = new ItemStack(ModItems.VOID_SATELLITE.get());
        // Dew above capacity is clamped to capacity, and setting it to 0 removes the component.
        SatelliteItem.setDew(satellite, SatelliteItem.dewCapacity() + 1_000);
        assertEquals(SatelliteItem.dewCapacity(), SatelliteItem.getDew(satellite));
        SatelliteItem.setDew(satellite, 0);
        assertFalse(satellite.has(ModDataComponents.SATELLITE_DEW.get()));

        // relocationTicks gives 60, 120 and 300 for 0, 10 and 100: 60 more ticks over the first
        // 10, then 180 more over the next 90.
        assertEquals(List.of(60, 120, 300), List.of(LaunchPadBlockEntity.relocationTicks(0),
                LaunchPadBlockEntity.relocationTicks(10), LaunchPadBlockEntity.relocationTicks(100)));
    }
}
