/*
 * Registers the mod's four payload types and serves requests from the quarry controller GUI. The
 * only client-to-server type, QuarryActionPayload, goes to handleQuarryAction. That method acts
 * only when the sender has that same controller's menu open and valid, then switches on the
 * action. The three server-to-client types go straight to ClientPayloadHandler. buildMinimap and
 * buildSpaceMap assemble the replies to a REQUEST_MINIMAP. The minimap is incremental: the client
 * sends the last revision it saw and gets only images changed since then, at most
 * MinimapPayload.MAX_IMAGES per reply.
 */
package com.zenrerel.network;

import com.zenrerel.client.ClientPayloadHandler;
import com.zenrerel.content.PlayerMessages;
import com.zenrerel.content.asteroid.Asteroid;
import com.zenrerel.content.asteroid.AsteroidComposition;
import com.zenrerel.content.asteroid.sampling.BiomeSampling;
import com.zenrerel.content.controller.DepthMode;
import com.zenrerel.content.controller.MinimapSnapshot;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.controller.QuarryControllerMenu;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.launchpad.ScanImageStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {

    /**
     * Version string given to the payload registrar; client and server must agree on it. Any
     * change to a payload codec or to the Action ordinals should come with a new value.
     */
    private static final String VERSION = "6";

    public static void register(final RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToServer(QuarryActionPayload.TYPE, QuarryActionPayload.STREAM_CODEC,
                ModNetwork::handleQuarryAction);
        // The client-bound handlers ignore the context and pass only the payload on.
        registrar.playToClient(MinimapPayload.TYPE, MinimapPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleMinimap(payload));
        registrar.playToClient(SpaceMapPayload.TYPE, SpaceMapPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleSpaceMap(payload));
        registrar.playToClient(RemoteSatellitePayload.TYPE, RemoteSatellitePayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleRemoteSatellite(payload));
    }

    private static void handleQuarryAction(QuarryActionPayload payload, IPayloadContext context) {
        // Every action needs the sender to be a ServerPlayer whose open container is a
        // QuarryControllerMenu for the block at payload.controllerPos, and that menu must still be
        // valid. Otherwise the packet is dropped with no reply.
        if (context.player() instanceof ServerPlayer player
                && player.containerMenu instanceof QuarryControllerMenu menu
                && menu.getBlockEntity().getBlockPos().equals(payload.controllerPos()) && menu.stillValid(player)) {
            final QuarryControllerBlockEntity controller = menu.getBlockEntity();
            // The two long slots mean different things per action. chunk carries a packed
            // ChunkPos, an ordinal, a revision, an asteroid id or a Y value. to carries a second
            // box corner or the planner flag.
            switch (payload.action()) {
                case ADD_CHUNK, REMOVE_CHUNK -> {
                    // A null Component means the change was applied; a non-null one is shown to
                    // the player as the reason it was not.
                    final Component error = controller.trySetQueued(ChunkPos.unpack(payload.chunk()),
                            payload.action() == QuarryActionPayload.Action.ADD_CHUNK);
                    if (error != null) PlayerMessages.show(player, error);
                }
                case ADD_BOX, REMOVE_BOX -> {
                    final Component error = controller.trySetBox(ChunkPos.unpack(payload.chunk()),
                            ChunkPos.unpack(payload.to()),
                            payload.action() == QuarryActionPayload.Action.ADD_BOX);
                    if (error != null) PlayerMessages.show(player, error);
                }
                case START -> controller.start();
                case STOP -> controller.stop();
                case CLEAR_SELECTION -> controller.clearSelection();
                case SET_DEPTH_MODE -> {
                    final Component error = controller.trySetDepthMode(
                            DepthMode.byOrdinal((int) payload.chunk()));
                    if (error != null) PlayerMessages.show(player, error);
                }
                case REQUEST_MINIMAP -> {
                    // The revision travels in chunk and is cast back to int. to == 1 is the
                    // planner flag set by QuarryActionPayload.requestPlanner.
                    PacketDistributor.sendToPlayer(player,
                            buildMinimap(controller, (int) payload.chunk(), payload.to() == 1));
                    // In void mode the reply also carries the asteroid map, so one request
                    // refreshes both views.
                    if (controller.isVoidMode()) {
                        PacketDistributor.sendToPlayer(player, buildSpaceMap(controller));
                    }
                }
                case ADD_ASTEROID, REMOVE_ASTEROID -> PlayerMessages.showIfAny(player,
                        controller.trySetAsteroidQueued((int) payload.chunk(),
                                payload.action() == QuarryActionPayload.Action.ADD_ASTEROID));
                case SCAN_SPACE -> PlayerMessages.showIfAny(player, controller.tryScanSpace());
                case SET_FLOOR_Y -> PlayerMessages.showIfAny(player, controller.trySetFloorY((int) payload.chunk()));
                case ANALYZE_ASTEROID -> PlayerMessages.showIfAny(player,
                        controller.tryAnalyze((int) payload.chunk()));
                case TRANSFER_SATELLITE -> {
                    // The satellite offset travels as a packed ChunkPos, so x and z here are the
                    // dx and dz given to QuarryActionPayload.transferSatellite.
                    final ChunkPos offset = ChunkPos.unpack(payload.chunk());
                    PlayerMessages.showIfAny(player,
                            controller.tryTransferSatellite(offset.x(), offset.z()));
                }
            }
        }
    }

    /** Current map plus the chunk images changed since the client's {@code since}. */
    public static MinimapPayload buildMinimap(QuarryControllerBlockEntity controller, int since) {
        return buildMinimap(controller, since, false);
    }

    /**
     * {@code planner} asks for the map around the pad covering the transfer range (capped at 64
     * chunks) instead of the quarry's own area; it only applies when the pad has a transfer range.
     */
    public static MinimapPayload buildMinimap(QuarryControllerBlockEntity controller, int since, boolean planner) {
        // With no linked pad the map covers the controller's own chunk at the tier's radius. It
        // has revision 0, no images and planner off, so the client receives no incremental data.
        final LaunchPadBlockEntity pad = controller.getLinkedPad();
        if (pad == null) {
            final int radius = controller.getTier().chunkRadius();
            final MinimapSnapshot snapshot = MinimapSnapshot.capture(null,
                    ChunkPos.containing(controller.getBlockPos()), radius);
            return new MinimapPayload(controller.getBlockPos(), Optional.empty(), snapshot, 0, false, List.of(), false);
        }
        // Planner mode is used only when it is asked for and the pad has a positive transfer
        // range. Otherwise the normal quarry map is built even if planner was requested.
        final boolean plan = planner && pad.getTransferRange() > 0;
        // Planner radius is transfer range plus the controller's chunk radius, capped at 64. Range
        // 10 with radius 3 gives 13; range 70 with radius 5 gives 64. It centres on the pad's own
        // chunk, while the normal map centres on the orbit chunk.
        final MinimapSnapshot snapshot = plan
                ? MinimapSnapshot.capturePlanner(pad, ChunkPos.containing(pad.getPadCenter()),
                Math.min(64, pad.getTransferRange()
                        + controller.getChunkRadius(pad)))
                : MinimapSnapshot.capture(pad, pad.getOrbitChunk(),
                controller.getChunkRadius(pad));
        // The chunk being mined is refreshed in the store before it is read, so its latest image
        // can be part of this same batch.
        final ChunkPos working = controller.isRunning() ? controller.getWorkChunk() : null;
        if (working != null) {
            pad.updateScanImage(working);
        }
        final ScanImageStore store = pad.getScanImages();
        // Only chunks inside the snapshot; outside plan mode, only chunks that have been scanned.
        final List<ScanImageStore.ScanImage> changed = store.changedSince(since,
                chunk -> snapshot.contains(ChunkPos.unpack(chunk))
                        && (plan || pad.isChunkScanned(ChunkPos.unpack(chunk))), MinimapPayload.MAX_IMAGES);
        // A full batch sets more. If exactly 1024 images matched, more is still true and the
        // client's next request simply returns whatever is left, possibly nothing.
        final boolean more = changed.size() == MinimapPayload.MAX_IMAGES;
        // When more is set, the cursor is the revision of the last image returned so the client's
        // next since continues from there. Otherwise it is the store's current revision, and the
        // client is fully caught up.
        final int revision = more ? changed.get(changed.size() - 1).revision() : store.revision();
        final List<MinimapPayload.ChunkImage> images = changed.stream()
                .map(image -> new MinimapPayload.ChunkImage(image.chunk(), image.pixels())).toList();
        return new MinimapPayload(controller.getBlockPos(), Optional.of(pad.getPadCenter()), snapshot,
                revision, more, images, plan);
    }

    /** The pad's asteroids (at most 64), with the rock composition of those whose rock is known. */
    public static SpaceMapPayload buildSpaceMap(QuarryControllerBlockEntity controller) {
        final LaunchPadBlockEntity pad = controller.getLinkedPad();
        // With no pad, or outside a ServerLevel, the reply is an empty asteroid list for this
        // controller.
        if (pad == null || !(controller.getLevel() instanceof ServerLevel level)) {
            return new SpaceMapPayload(controller.getBlockPos(), List.of());
        }
        final List<SpaceMapPayload.AsteroidInfo> asteroids = new ArrayList<>();
        for (final Asteroid asteroid : pad.getAsteroids().asteroids()) {
            // Stops at MAX_ASTEROIDS entries; any further asteroids from the pad are not sent.
            if (asteroids.size() >= SpaceMapPayload.MAX_ASTEROIDS) break;
            final boolean known = BiomeSampling.knowsRock(level.getServer(), asteroid);
            final AsteroidComposition rock = known
                    ? AsteroidComposition.of(level.getServer(), asteroid.biome()) : null;
            // An asteroid counts as analyzed here only when its rock is known and a composition
            // could be built.
            final boolean analyzed = known && rock != null;
            // Up to MAX_PARTS parts are sent, each block state as its numeric id from Block.getId
            // and its share narrowed to float.
            final List<SpaceMapPayload.Part> parts = rock == null ? List.of() : rock.parts().stream()
                    .limit(SpaceMapPayload.MAX_PARTS)
                    .map(part -> new SpaceMapPayload.Part(
                            Block.getId(part.state()),
                            (float) part.share(), part.ore(), part.host()))
                    .toList();
            final BiomeSampling.Status samples = BiomeSampling.status(level.getServer(), asteroid.biome());
            // The tenth argument is true when the asteroid itself is marked analyzed but no
            // composition was produced above.
            asteroids.add(new SpaceMapPayload.AsteroidInfo(asteroid.id(), asteroid.x(), asteroid.y(),
                    asteroid.size(), asteroid.biome(), asteroid.total(), asteroid.remaining(),
                    asteroid.seed(), analyzed, asteroid.analyzed() && !analyzed,
                    samples.done(), samples.full(), parts));
        }
        return new SpaceMapPayload(controller.getBlockPos(), asteroids);
    }

    /**
     * Static members only, so no instances are made.
     */
    private ModNetwork() {}
}
