/*
 * Holds the single shared game and the helpers tests use to act in it: the overworld, region
 * corners, moving the player, ticking, right-clicking a block and capturing printed output.
 * Helpers drive the server player and mirror its position on the client player. They then advance
 * ticks so both sides catch up before assertions run.
 */
package com.zenrerel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInGame;

/**
 * The game every test shares (booted once per JVM by the start's own code) and the few player
 * actions the tests take. Each test class works in its own region, far from the others.
 */
public final class TestGame {
    public static final StandInGame GAME = StandInGame.get();

    public static ServerLevel level() {
        return GAME.server.overworld();
    }

    /** The corner of test region {@code index}: 2048 blocks apart along x, on the surface. */
    public static BlockPos region(int index) {
        // Region 3, for example, starts at x 6144, z 0, and then drops to the top surface block of
        // that column.
        BlockPos column = new BlockPos(2048 * index, 0, 0);
        // Loading the chunk first gives it a real heightmap, so the surface height is not read
        // from an unloaded column.
        level().getChunk(column);
        return level().getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, column);
    }

    /** Moves the player (server and client) to the position, so the chunks around it load and tick. */
    public static void moveTo(BlockPos pos) {
        GAME.player.teleportTo(level(), pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Set.of(), 0, 0, false);
        // The client player is placed at the same spot, so chunks load and render around it
        // without waiting on the server's update.
        GAME.client.player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        tick(1);
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) GAME.tick();
    }

    /** A right-click on the block's top face with the stack in the main hand, as the player does it. */
    public static InteractionResult use(BlockPos pos, ItemStack inHand) {
        GAME.player.setItemInHand(InteractionHand.MAIN_HAND, inHand);
        // The hit is on the block's top face at its centre, and goes through the server game mode,
        // so the full use chain runs as for a real click.
        return GAME.player.gameMode.useItemOn(GAME.player, level(), inHand, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The lines the game printed (messages to the player among them) while the action ran. */
    public static List<String> printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush sends each println to the buffer at once, so nothing is lost when the stream
        // is swapped back.
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so an action that throws does not leave standard output
            // captured for later tests.
            System.setOut(out);
        }
        // Output "a\nb\n", for example, becomes the list [a, b].
        return bytes.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private TestGame() {
    }
}
