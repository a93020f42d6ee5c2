/*
 * Builds one Ender-tier demo quarry in region 3 for the whole class, empties its asteroid field
 * and opens the controller screen. The tests then act as that screen does: they send
 * QuarryActionPayloads from the client, tick the game, and read the state of the controller and
 * launch pad. The tests share the site, the pad and the open screen, so each one relies on what
 * buildSite set up. Settings changed by a test are restored in its finally block, and the
 * class-wide setting and sampled biomes are reset in close. The tests cover space scans, analysis
 * that samples a biome, analysis of a groundless biome, and mining queued asteroids into the
 * outputs.
 */
package com.zenrerel.content.asteroid;

import static org.junit.jupiter.api.Assertions.*;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.zenrerel.TestGame;
import com.zenrerel.client.screen.QuarryControllerScreen;
import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.asteroid.sampling.BiomeSampleData;
import com.zenrerel.content.asteroid.sampling.BiomeSampling;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.demo.DemoCommand;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.init.ModItems;
import com.zenrerel.network.QuarryActionPayload;
import com.zenrerel.network.QuarryActionPayload.Action;
import com.zenrerel.network.SpaceMapPayload.AsteroidInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Void mining on an Ender void quarry in region 3, driven from its controller's screen. */
class VoidMiningTest {
    private static final Identifier CHERRY = Identifier.withDefaultNamespace("cherry_grove");
    /**
     * This is set once by buildSite and shared by every test.
     */
    private static QuarryControllerBlockEntity controller;
    private static LaunchPadBlockEntity pad;
    /**
     * This holds the configured full-spot count so close can restore it.
     */
    private static int fullSpots;

    @BeforeAll
    static void buildSite() {
        // No background refining past the quick spots here (BiomeSamplingTest follows it).
        fullSpots = QuarryConfig.SAMPLING_FULL_SPOTS.get();
        // Making full equal quick means sampling stops after the quick spots.
        QuarryConfig.SAMPLING_FULL_SPOTS.set(BiomeSampling.quickSpots());
        BlockPos origin = TestGame.region(3);
        TestGame.moveTo(origin.offset(20, 0, 16));
        controller = DemoCommand.build(TestGame.level(), origin, QuarryTier.ENDER, true);
        pad = controller.getLinkedPad();
        TestGame.level().setBlockAndUpdate(DemoCommand.trashCan(origin), Blocks.AIR.defaultBlockState());
        // An empty field: the demo's analysis of its first asteroid, three seconds in, finds none.
        pad.getAsteroids().asteroids().stream().map(Asteroid::id).toList().forEach(pad.getAsteroids()::remove);
        // Sixty-one ticks is one past the three seconds, at twenty ticks a second, when the demo
        // analyses its first asteroid.
        TestGame.tick(61);
        // Using the controller with an empty hand opens its screen, which spaceMap reads.
        TestGame.use(controller.getBlockPos(), ItemStack.EMPTY);
    }

    @AfterAll
    static void close() {
        TestGame.GAME.player.closeContainer();
        QuarryConfig.SAMPLING_FULL_SPOTS.set(fullSpots);
        BiomeSampling.debugForget(TestGame.GAME.server, CHERRY);
        BiomeSampling.debugForget(TestGame.GAME.server, Identifier.withDefaultNamespace("the_void"));
    }

    private static void send(Action action, long arg) {
        // Assertions right after a send see its effect, so the test game delivers the payload
        // before the next line runs.
        ClientPacketDistributor.sendToServer(new QuarryActionPayload(controller.getBlockPos(), action, arg, 0));
    }

    private static void tickWhile(java.util.function.BooleanSupplier busy) {
        // The loop is capped at 2000 ticks, so a condition that never clears ends the wait. The
        // assertions that follow then fail instead of the test hanging.
        for (int i = 0; i < 2000 && busy.getAsBoolean(); i++) TestGame.tick(1);
    }

    /** Asks for the map as the screen does; returns the asteroids the space map that followed brought. */
    @SuppressWarnings("unchecked")
    private static List<AsteroidInfo> spaceMap() throws ReflectiveOperationException {
        send(Action.REQUEST_MINIMAP, 0);
        // The field and method are private, so they are read by reflection. The screen opened in
        // buildSite must still be the client's current screen.
        var field = QuarryControllerScreen.class.getDeclaredField("spaceView");
        field.setAccessible(true);
        Object view = field.get(TestGame.GAME.client.screen);
        var asteroids = view.getClass().getDeclaredMethod("asteroids");
        asteroids.setAccessible(true);
        return (List<AsteroidInfo>) asteroids.invoke(view);
    }

    /** The blocks of the chunk under the satellite, where the quarry mines when not in void mode. */
    private static List<BlockState> ground() {
        List<BlockState> states = new ArrayList<>();
        // The 61 layers from y 40 to 100 are read across the 16 × 16 chunk. Here i & 15 is x and i
        // >> 4 is z, so i = 37 gives x 5 and z 2.
        BlockPos corner = pad.getOrbitChunk().getWorldPosition();
        for (int y = 40; y <= 100; y++) {
            for (int i = 0; i < 256; i++) states.add(TestGame.level().getBlockState(corner.offset(i & 15, y, i >> 4)));
        }
        return states;
    }

    @Test
    void spaceScanRefillsTheFieldAndTheMapListsIt() throws ReflectiveOperationException {
        int ticks = QuarryConfig.VOID_SCAN_TICKS.get();
        int energy = QuarryConfig.VOID_SCAN_ENERGY.get();
        // A 100-tick scan lets the test watch it both before and at the moment it finishes.
        QuarryConfig.VOID_SCAN_TICKS.set(100);
        QuarryConfig.VOID_SCAN_ENERGY.set(100_000);
        try {
            // This asteroid is unanalyzed, so the scan's refill must replace it.
            int lastId = pad.getAsteroids().debugAdd(CHERRY, 10).id();
            int dew = pad.getSatelliteDew();
            send(Action.SCAN_SPACE, 0);
            // The dew cost is taken when the scan starts, not when it ends.
            assertEquals(dew - QuarryConfig.VOID_SCAN_DEW.get(), pad.getSatelliteDew());
            // One tick short of the scan length, the scan is still running and the old asteroid is
            // still there.
            TestGame.tick(99);
            assertTrue(controller.isScanningSpace());
            assertTrue(pad.getRadarUsage() >= 1000, "radar use " + pad.getRadarUsage());
            assertNotNull(pad.getAsteroids().get(lastId));
            TestGame.tick(1);
            assertFalse(controller.isScanningSpace());
            var field = pad.getAsteroids().asteroids();
            assertEquals(QuarryConfig.VOID_ASTEROIDS.get(), field.size());
            // Every asteroid left is either analyzed or newer than lastId, so every unanalyzed one
            // was replaced.
            assertTrue(field.stream().allMatch(a -> a.analyzed() || a.id() > lastId), field.toString());
            // The map must list the same asteroids in the same order as the field.
            assertEquals(field.stream().map(Asteroid::id).toList(), spaceMap().stream().map(AsteroidInfo::id).toList());
        } finally {
            QuarryConfig.VOID_SCAN_TICKS.set(ticks);
            QuarryConfig.VOID_SCAN_ENERGY.set(energy);
        }
    }

    @Test
    void analysisSamplesTheBiomeAndTheMapShowsItsRock() throws ReflectiveOperationException {
        var server = TestGame.GAME.server;
        // Forgetting the biome first makes the analysis do real sampling rather than reuse earlier
        // counts.
        BiomeSampling.debugForget(server, CHERRY);
        Asteroid asteroid = pad.getAsteroids().debugAdd(CHERRY, 1000);
        send(Action.ANALYZE_ASTEROID, asteroid.id());
        // Sending the analysis starts sampling for the biome at once.
        assertEquals(BiomeSampling.State.SAMPLING, BiomeSampling.status(server, CHERRY).state());
        // getAnalyzeId goes negative once no analysis is running.
        tickWhile(() -> controller.getAnalyzeId() >= 0);
        assertTrue(pad.getAsteroids().get(asteroid.id()).analyzed());
        var counts = BiomeSampleData.get(server).peek(CHERRY);
        assertTrue(counts.done() >= BiomeSampling.quickSpots());
        assertTrue(counts.blocks().getLong(Identifier.withDefaultNamespace("stone")) > 0);
        var shown = spaceMap().stream().filter(a -> a.id() == asteroid.id()).findFirst().orElseThrow();
        assertTrue(shown.analyzed());
        var rock = AsteroidComposition.of(server, CHERRY).parts();
        // The map sends each part as a block state id, in the same order as the composition's
        // parts.
        assertEquals(rock.stream().map(p -> Block.getId(p.state())).toList(), shown.parts().stream().map(p -> p.stateId()).toList());
    }

    @Test
    void analysisOfABiomeWithoutGroundDropsTheAsteroid() {
        Identifier none = Identifier.withDefaultNamespace("the_void");
        Asteroid asteroid = pad.getAsteroids().debugAdd(none, 1000);
        send(Action.ANALYZE_ASTEROID, asteroid.id());
        tickWhile(() -> controller.getAnalyzeId() >= 0);
        // A biome with no ground cannot be sampled, so the analysis drops its asteroid and records
        // the biome as unsampleable.
        assertNull(pad.getAsteroids().get(asteroid.id()));
        assertTrue(BiomeSampleData.get(TestGame.GAME.server).peek(none).unsampleable());
    }

    @Test
    void miningEmptiesQueuedAsteroidsIntoTheOutputs() {
        var level = TestGame.level();
        int[] worn = {0};
        // This registers a capacitor extension on the octadic capacitor whose only effect is to
        // count its calls in worn[0]. The count lives in an array because the lambda cannot change
        // a local int.
        new RegisterCapabilitiesEvent().registerItem(EnderIOCapabilities.CAPACITOR_EXTENSION,
                (stack, context) -> (capacitor, at) -> worn[0]++,
                BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("enderio", "octadic_capacitor")));
        int oneIn = QuarryConfig.SPACE_CHERRY_ONE_IN.get();
        int perChunk = QuarryConfig.VOID_BLOCKS_PER_CHUNK.get();
        // With one-in set to 1, every mined block also yields a cherry.
        QuarryConfig.SPACE_CHERRY_ONE_IN.set(1);
        QuarryConfig.VOID_BLOCKS_PER_CHUNK.set(10);
        try {
            Asteroid asteroid = pad.getAsteroids().debugAdd(CHERRY, 40);
            // Queuing an asteroid before it is analyzed is refused, with that message shown to the
            // player.
            assertTrue(TestGame.printed(() -> send(Action.ADD_ASTEROID, asteroid.id())).toString()
                    .contains("Analyze this asteroid first"));
            send(Action.ANALYZE_ASTEROID, asteroid.id());
            tickWhile(() -> controller.getAnalyzeId() >= 0);
            send(Action.ADD_ASTEROID, asteroid.id());
            assertEquals(List.of(asteroid.id()), controller.getAsteroidQueue());
            var ground = ground();
            int mined = controller.getBlocksMined();
            send(Action.START, 0);
            // Mining runs until the asteroid is used up and removed from the field.
            tickWhile(() -> pad.getAsteroids().get(asteroid.id()) != null);

            // Exactly the asteroid's 40 blocks are mined.
            assertEquals(40, controller.getBlocksMined() - mined);
            assertTrue(controller.getAsteroidQueue().isEmpty());
            assertFalse(controller.isRunning());
            Set<Item> rock = new HashSet<>();
            // The allowed outputs are each part's own block item plus its drops when broken
            // without a tool.
            for (var part : AsteroidComposition.of(level.getServer(), CHERRY).parts()) {
                rock.add(part.state().getBlock().asItem());
                Block.getDrops(part.state(), level, controller.getBlockPos(), null, null, ItemStack.EMPTY).forEach(s -> rock.add(s.getItem()));
            }
            int cherries = 0, drops = 0;
            for (int s = 0; s < QuarryControllerBlockEntity.OUTPUT.count(); s++) {
                ItemStack out = controller.getInventory().getStack(QuarryControllerBlockEntity.OUTPUT.slot(s));
                if (out.is(ModItems.SPACE_CHERRY.get())) cherries += out.getCount();
                else if (!out.isEmpty()) {
                    assertTrue(rock.contains(out.getItem()), out.toString());
                    drops += out.getCount();
                }
            }
            // One cherry per block, for 40 blocks.
            assertEquals(40, cherries);
            // Each mined block gives at least one item of rock.
            assertTrue(drops >= 40);
            // The capacitor is called four times per powered dish, so the count follows the number
            // of dishes.
            assertEquals(4 * controller.getObelisk().getPoweredDishes().size(), worn[0]);
            // Void mining must leave the chunk under the satellite untouched.
            assertEquals(ground, ground());
        } finally {
            QuarryConfig.SPACE_CHERRY_ONE_IN.set(oneIn);
            QuarryConfig.VOID_BLOCKS_PER_CHUNK.set(perChunk);
        }
    }
}
