package com.zenrerel.content.launchpad;

import com.zenrerel.network.RemoteSatellitePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side registry of the remote satellites currently in orbit. Each launch pad reports its current
 * satellite payload; a player within {@link #RANGE} of the satellite receives it.
 *
 * <p>A pad whose data is identical to what the player last received goes out as a keepAlive, and only
 * the periodic full resend — and first contact — carries the full payload.
 */
@EventBusSubscriber(modid = "ender_laser_quarry")
public final class SatelliteRegistry {

    /** Horizontal distance within which a player receives a remote satellite. */
    public static final double RANGE = 1024.0;

    /** Send a full payload every 200 server ticks per player, even when the data hasn't changed. */
    private static final int FULL_RESEND_TICKS = 200;

    /**
     * Only the satellite's x and z are read, for the range test; its height never matters.
     */
    private record Entry(RemoteSatellitePayload payload, Vec3 satellite) {}
    /** What a player last received: the dimension, and the exact tag sent per pad. */
    private record Sent(ResourceKey<Level> dimension, Map<BlockPos, CompoundTag> data) {}

    /**
     * Keyed by dimension, then pad position: one entry per pad, so each update replaces the
     * previous one.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Entry>> SATELLITES = new HashMap<>();
    /** Per-player delta state, keyed by UUID. */
    private static final Map<UUID, Sent> SENT = new HashMap<>();

    static void update(ServerLevel level, LaunchPadBlockEntity blockEntity, Vec3 satellite) {
        // The payload is a snapshot of the update tag at this moment; every send until the next
        // update repeats it.
        RemoteSatellitePayload payload = new RemoteSatellitePayload(blockEntity.getBlockPos(),
                Block.getId(blockEntity.getBlockState()),
                blockEntity.getUpdateTag(level.registryAccess()));
        SATELLITES.computeIfAbsent(level.dimension(), k -> new HashMap<>())
                .put(blockEntity.getBlockPos(), new Entry(payload, satellite));
    }

    static void remove(Level level, BlockPos pad) {
        Map<BlockPos, Entry> pads = SATELLITES.get(level.dimension());
        if (pads != null) pads.remove(pad);
        // Forget the removed pad's last-sent payload so a re-placed pad sends in full.
        for (Sent sent : SENT.values()) {
            // Comparing with == works because ResourceKeys are interned.
            if (sent.dimension() == level.dimension()) sent.data().remove(pad);
        }
    }

    /** Sends every 10 ticks, offset by 5. */
    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int tick = server.getTickCount();
        // Sends run on ticks 5, 15, 25 and so on, and are skipped entirely while no pad has
        // reported.
        if (tick % 10 != 5 || SATELLITES.isEmpty()) return;
        // True on ticks 5, 205, 405 and so on, so every 20th send round (200 / 10) is full.
        boolean fullResend = tick % FULL_RESEND_TICKS == 5;
        for (ServerLevel level : server.getAllLevels()) {
            Map<BlockPos, Entry> pads = SATELLITES.get(level.dimension());
            if (pads == null || pads.isEmpty() || level.players().isEmpty()) continue;
            for (ServerPlayer player : level.players()) {
                Sent sent = SENT.get(player.getUUID());
                // A player with no record, or one seen in another dimension, starts empty, so
                // every pad there goes out in full.
                if (sent == null || sent.dimension() != level.dimension()) {
                    sent = new Sent(level.dimension(), new HashMap<>());
                    SENT.put(player.getUUID(), sent);
                }
                for (Map.Entry<BlockPos, Entry> e : pads.entrySet()) {
                    Entry pad = e.getValue();
                    double dx = player.getX() - pad.satellite().x;
                    double dz = player.getZ() - pad.satellite().z;
                    // Squared distance avoids a square root; the bound is 1024² = 1,048,576.
                    double d2 = dx * dx + dz * dz;
                    if (d2 > RANGE * RANGE) {
                        // Out of range: forget what was last sent, so re-entering sends the full payload again.
                        sent.data().remove(e.getKey());
                        continue;
                    }
                    CompoundTag data = pad.payload().data();
                    // Tags are compared by value; a missing entry gives null, which never matches,
                    // so first contact is always full.
                    if (fullResend || !data.equals(sent.data().get(e.getKey()))) {
                        PacketDistributor.sendToPlayer(player, pad.payload()); // full: state changed (or resync)
                        // Record what went out so the next round can send a keepAlive instead.
                        sent.data().put(e.getKey(), data);
                    } else {
                        PacketDistributor.sendToPlayer(player, pad.payload().keepAlive());
                    }
                }
            }
        }
    }

    /** Logout, respawn and dimension change drop the player's delta memory, so the next send is full. */
    @SubscribeEvent
    static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        SENT.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        SENT.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        SENT.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        // The static maps outlive a server in the same process, so they are cleared to keep one
        // world's pads out of the next.
        SATELLITES.clear();
        SENT.clear();
    }

    private SatelliteRegistry() {}
}
