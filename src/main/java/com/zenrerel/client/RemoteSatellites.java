package com.zenrerel.client;

import com.zenrerel.ZenreRel;
import com.zenrerel.client.render.DeferredBuffers;
import com.zenrerel.client.render.LaunchPadRenderer;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.network.RemoteSatellitePayload;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * Shows pads the client cannot see.
 *
 * <p>The server sends snapshots of a pad's block entity and keep-alives for it; each
 * snapshot is kept as a client-side ghost pad and drawn here until it stops being
 * reported. Pads that are loaded for real and within render reach are left to their
 * regular renderer.</p>
 */
@EventBusSubscriber(modid = ZenreRel.MOD_ID, value = Dist.CLIENT)
public final class RemoteSatellites {

    /**
     * Game ticks since the last report after which a ghost is discarded.
     */
    private static final int EXPIRE_TICKS = 60;

    /**
     * lastSeen is the level game time of the latest snapshot or keep-alive for this pad.
     */
    private record Ghost(LaunchPadBlockEntity pad, long lastSeen) {
    }

    private static final Map<BlockPos, Ghost> GHOSTS = new HashMap<>();
    /**
     * Compared by identity. A new ClientLevel, even for the same world, clears all ghosts.
     */
    private static ClientLevel ghostLevel; // the level the entries belong to

    public static void handle(final RemoteSatellitePayload payload) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        checkLevel(level);

        final BlockPos pos = payload.padPos();

        final Ghost old = GHOSTS.get(pos);
        // A keep-alive only refreshes an existing ghost. For an unknown pad it is ignored, since
        // there is no snapshot to draw.
        if (payload.isKeepAlive()) {
            if (old != null) {
                GHOSTS.put(pos, new Ghost(old.pad(), level.getGameTime()));
            }
            return;
        }

        // One instance per pad, so state the renderer keeps between frames survives updates.
        final LaunchPadBlockEntity pad = old != null
                ? old.pad()
                : new LaunchPadBlockEntity(pos, Block.stateById(payload.blockState()));
        // The level is set before the update tag is read, also for a reused ghost.
        pad.setLevel(level);
        pad.handleUpdateTag(TagValueInput.create(
                ProblemReporter.DISCARDING, level.registryAccess(), payload.data()));
        GHOSTS.put(pos, new Ghost(pad, level.getGameTime()));
    }

    private static void checkLevel(final ClientLevel level) {
        // A world change makes every snapshot meaningless: another level's pads must
        // never be drawn in this one.
        if (level != ghostLevel) {
            GHOSTS.clear();
            ghostLevel = level;
        }
    }

    @SubscribeEvent
    static void onClientTick(final ClientTickEvent.Post event) {
        final ClientLevel level = Minecraft.getInstance().level;
        // With no level loaded, all ghosts are dropped so none survive into the next world.
        if (level == null) {
            GHOSTS.clear();
            ghostLevel = null;
            return;
        }
        // An empty map skips checkLevel. There is nothing stale to clear.
        if (GHOSTS.isEmpty()) {
            return;
        }
        checkLevel(level);

        final long now = level.getGameTime();
        // Example: lastSeen 100 expires at game time 161, the first tick more than 60 ticks after
        // the last report.
        GHOSTS.entrySet().removeIf(entry -> now - entry.getValue().lastSeen() > EXPIRE_TICKS);

        // Only ghosts without a real pad on the client run their effects here.
        for (final Ghost ghost : GHOSTS.values()) {
            // A real pad on the client runs its own effects, so they are not doubled.
            if (real(level, ghost.pad().getBlockPos()) == null) {
                ghost.pad().remoteEffects();
            }
        }
    }

    private static LaunchPadBlockEntity real(final ClientLevel level, final BlockPos pos) {
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof LaunchPadBlockEntity pad
                ? pad
                : null;
    }

    /**
     * Whether the pad is loaded for real on the client and horizontally within the
     * camera's effective render distance (less two chunks, capped at 240 blocks).
     */
    private static boolean nearPad(final Minecraft minecraft, final ClientLevel level,
            final BlockPos pos) {
        if (real(level, pos) == null) {
            return false;
        }
        final Vec3 camera = minecraft.gameRenderer.getMainCamera().position();
        // Example: render distance 12 gives (12 - 2) * 16 = 160 blocks. Distance 20 gives 288,
        // capped to 240.
        final double reach = Math.min(240, (minecraft.options.getEffectiveRenderDistance() - 2) * 16);
        final double dx = camera.x - (pos.getX() + 0.5);
        final double dz = camera.z - (pos.getZ() + 0.5);
        // Horizontal only, compared squared to avoid a square root. Height is ignored.
        return dx * dx + dz * dz < reach * reach;
    }

    /**
     * Whether this pad is currently ghosted here and drawn by this class rather than by
     * its regular renderer.
     */
    public static boolean drawsFlight(final LaunchPadBlockEntity pad) {
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        // The level check stops entries from an earlier level from taking over a pad's drawing.
        return level != null && level == ghostLevel
                && GHOSTS.containsKey(pad.getBlockPos())
                && !nearPad(minecraft, level, pad.getBlockPos());
    }

    @SubscribeEvent
    static void onRenderLevel(final SubmitCustomGeometryEvent event) {
        if (GHOSTS.isEmpty()) {
            return;
        }

        final Minecraft minecraft = Minecraft.getInstance();
        final float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        final Vec3 camera = minecraft.gameRenderer.getMainCamera().position();
        final PoseStack poseStack = event.getPoseStack();
        final DeferredBuffers buffers = new DeferredBuffers();
        final ClientLevel level = minecraft.level;

        for (final Ghost ghost : GHOSTS.values()) {
            final BlockPos pos = ghost.pad().getBlockPos();
            // The level check keeps entries from an earlier level out of this one's frames.
            if (level == null || level != ghostLevel || nearPad(minecraft, level, pos)) {
                continue; // real and loaded — its renderer already draws it
            }

            // A real pad that is loaded but beyond reach is drawn with its live state. Otherwise
            // the ghost snapshot is used.
            final LaunchPadBlockEntity pad = real(level, pos) != null ? real(level, pos) : ghost.pad();

            final Object found = minecraft.getBlockEntityRenderDispatcher().getRenderer(pad);
            if (found instanceof LaunchPadRenderer renderer) {
                poseStack.pushPose();
                // Positions are made camera-relative, matching the camera-space pose stack.
                poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y,
                        pos.getZ() - camera.z);
                renderer.renderRemote(pad, partialTick, poseStack, buffers);
                poseStack.popPose();
            }
        }

        // All ghosts are collected first and submitted together once.
        buffers.submit(event.getSubmitNodeCollector());
    }

    /** How many pads are currently ghosted. */
    public static int debugCount() {
        return GHOSTS.size();
    }

    private RemoteSatellites() {
    }
}
