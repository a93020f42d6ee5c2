/*
 * Renders real frames of the shared game and checks where vertices land, by render type. A
 * DemoCommand site supplies a formed dish, a flying rocket, a radar, the controller and an obelisk
 * with its crystal. Held items exercise the machine item renderer, and a seeded space scan checks
 * that contacts stay put. frame and count are also used by other tests to inspect frames. Setup
 * waits until the pad's rocket is ascending, so the flight checks see it in the air.
 */
package com.zenrerel.client.render;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.demo.DemoCommand;
import com.zenrerel.content.launchpad.FlightPhase;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each frame the renderers draw the block entities, beams and machine items from their state. */
public class RenderersTest {
    static final BlockPos ORIGIN = new BlockPos(TestGame.region(5).getX(), 200, 0);
    static LaunchPadBlockEntity pad;

    /** Renders a frame; the world positions of its vertices by render type ("name:texture file"). */
    public static Map<String, List<Vec3>> frame() {
        var client = TestGame.GAME.client;
        client.renderFrame(0, -1, -1);
        // Buffers hold vertices relative to the camera, so adding its position turns them into
        // world coordinates.
        Vec3 camera = client.gameRenderer.getMainCamera().position();
        Map<String, List<Vec3>> out = new HashMap<>();
        client.lastFrame().buffers().forEach((type, buffer) -> {
            // Only the texture's file name is kept. A path ending "entity/rocket.png" becomes
            // "rocket.png", and a type with no texture is keyed as "lightning:".
            String texture = type.texture() == null ? "" : type.texture().getPath().replaceAll(".*/", "");
            List<Vec3> list = out.computeIfAbsent(type.name() + ":" + texture, k -> new ArrayList<>());
            buffer.vertices().forEach(v -> list.add(camera.add(v.x(), v.y(), v.z())));
        });
        return out;
    }

    /** How many vertices of the render type fall in the box. */
    public static long count(Map<String, List<Vec3>> frame, String type, AABB box) {
        // A type absent from the frame counts as zero, so a renderer that drew nothing fails the
        // checks instead of raising a null error.
        return frame.getOrDefault(type, List.of()).stream().filter(box::contains).count();
    }

    static AABB around(BlockPos pos, double reach) {
        return new AABB(pos).inflate(reach);
    }

    @BeforeAll
    static void site() {
        TestGame.moveTo(ORIGIN.offset(20, 0, 16));
        pad = DemoCommand.build(TestGame.level(), ORIGIN, QuarryTier.ENDER).getLinkedPad();
        // Waits at most 200 ticks for the ascent, then 20 more so the rocket has climbed and the
        // client has synced.
        for (int i = 0; i < 200 && pad.getPhase() != FlightPhase.ASCENT; i++) TestGame.tick(1);
        TestGame.tick(20);
    }

    @Test
    void blockEntitiesAreDrawnFromTheirState() {
        // A dish 38 blocks in from the origin, away from the formed dish, draws alone with no base
        // light.
        BlockPos loneDish = ORIGIN.offset(2, 0, 38);
        TestGame.level().setBlockAndUpdate(loneDish, ModBlocks.ENDER_SATELLITE_DISH.get().defaultBlockState());
        BlockPos dish = ORIGIN.offset(7, 0, 24);
        // The obelisk stands one block above the point DemoCommand.floor returns.
        BlockPos obelisk = DemoCommand.floor(ORIGIN).above();
        TestGame.tick(1);
        var frame = frame();
        // A formed dish lights its base; a lone one draws only its dish.
        String baseLight = "entity_translucent_emissive:satellite_dish_base_light.png";
        assertTrue(count(frame, baseLight, around(dish, 1.5)) > 0);
        assertTrue(count(frame, "entity_cutout:ender_satellite_dish.png", around(dish, 1.5)) > 0);
        assertTrue(count(frame, "entity_cutout:ender_satellite_dish.png", around(loneDish, 1.5)) > 0);
        assertEquals(0, count(frame, baseLight, around(loneDish, 1.5)));
        // The rocket flies where the pad's flight puts it, its plume (a late beam) under it.
        var clientPad = (LaunchPadBlockEntity) TestGame.GAME.client.level.getBlockEntity(pad.getBlockPos());
        // The rocket position is relative to the pad centre, so it is added to the centre's lower
        // corner.
        Vec3 rocket = Vec3.atLowerCornerOf(clientPad.getPadCenter()).add(clientPad.getRocketPos(0));
        // More than 5 blocks above the pad shows it has left the ground.
        assertTrue(rocket.y > pad.getBlockPos().getY() + 5);
        var rocketBox = new AABB(rocket, rocket).inflate(1.5, 0.5, 1.5).expandTowards(0, 8, 0);
        var column = new AABB(clientPad.getPadCenter()).inflate(3, 0, 3).expandTowards(0, 300, 0);
        String rocketType = "entity_cutout:rocket.png";
        assertTrue(count(frame, rocketType, rocketBox) > 0);
        // Equal counts in the 300-block column over the pad and in the rocket box mean no rocket
        // vertices appear anywhere else above the pad, so it is drawn once.
        assertEquals(count(frame, rocketType, column), count(frame, rocketType, rocketBox));
        var plume = new AABB(rocket, rocket).inflate(0.5, 0, 0.5).expandTowards(0, -5, 0);
        // The plume is looked for as lightning-type vertices within 5 blocks below the rocket.
        assertTrue(count(frame, "lightning:", plume) > 0);
        // Radar turret, controller mast and the obelisk's crystal, which goes with the crystal.
        assertTrue(count(frame, "entity_cutout:ground_radar.png", around(pad.getRadarPos(), 1)) > 0);
        // Block-sheet geometry must appear within 0.1 of the point 2 blocks north of the floor.
        assertTrue(count(frame, "cutout_block_sheet:blocks.png", around(DemoCommand.floor(ORIGIN).north(2), 0.1)) > 0);
        assertTrue(count(frame, "entity_cutout:laser_crystal.png", around(obelisk, 1)) > 0);
        ((CrystalObeliskBlockEntity) TestGame.level().getBlockEntity(obelisk)).removeCrystal();
        // One tick lets the removal reach the client before the next frame is checked.
        TestGame.tick(1);
        assertEquals(0, count(frame(), "entity_cutout:laser_crystal.png", around(obelisk, 1)));
    }

    @Test
    void heldDishAndRadarItemsAreDrawnByTheMachineItemRenderer() {
        var player = TestGame.GAME.player;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ENHANCED_SATELLITE_DISH.get()));
        // One tick lets the held item reach the client player before rendering.
        TestGame.tick(1);
        Vec3 eye = TestGame.GAME.client.player.getEyePosition();
        // A 2-block box around the eye catches the item drawn in first person.
        AABB hand = new AABB(eye, eye).inflate(2);
        assertTrue(count(frame(), "entity_cutout:enhanced_satellite_dish.png", hand) > 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GROUND_RADAR.get()));
        TestGame.tick(1);
        var frame = frame();
        assertTrue(count(frame, "entity_cutout:ground_radar.png", hand) > 0);
        // The dish must be gone once the radar is held, so the frame shows only the current item.
        assertEquals(0, count(frame, "entity_cutout:enhanced_satellite_dish.png", hand));
        // Emptying the hand keeps the item out of other tests' frames.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** The space radar's contacts stay where the seed puts them, whichever of them the hand lights. */
    @Test
    void spaceScanContactsKeepTheirPlaces() {
        // The effect is drawn at a point far below the world, and only vertices within 110 blocks
        // of it are kept.
        Vec3 at = new Vec3(0, -3000, 0);
        // Fourteen contacts are rebuilt from seed 7, the seed passed to render. Each gets an angle
        // in [0, 2π), a distance of 100 × (0.25 + 0.7r), so 25 to 95, and a height offset within
        // ±3.
        var random = RandomSource.create(7);
        List<Vec3> contacts = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            float angle = random.nextFloat() * Mth.TWO_PI;
            float distance = 100 * (0.25f + 0.7f * random.nextFloat());
            contacts.add(at.add(Math.cos(angle) * distance, (random.nextFloat() - 0.5f) * 6.0f, Math.sin(angle) * distance));
        }
        // t takes 0, 10, … 70, so eight frames at different times into the scan.
        for (int t = 0; t < 80; t += 10) {
            SpaceScanFx.render(new PoseStack(), at, t, 7);
            Vec3 camera = TestGame.GAME.client.gameRenderer.getMainCamera().position();
            List<Vec3> drawn = frame().get("lightning:").stream().map(v -> v.subtract(camera))
                    .filter(new AABB(at, at).inflate(110)::contains).toList();
            // The last contact drawn: six quads around its middle.
            Vec3 middle = drawn.subList(drawn.size() - 24, drawn.size()).stream().reduce(Vec3.ZERO, Vec3::add).scale(1 / 24.0);
            // A match within 0.01 to any seeded contact shows it kept its place, whichever contact
            // is drawn last.
            assertTrue(contacts.stream().anyMatch(c -> c.distanceTo(middle) < 0.01), "t " + t);
        }
    }
}
