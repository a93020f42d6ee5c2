/*
 * Sends one quarry minimap to the client in a single packet: the controller position, the pad
 * centre if a pad is linked, a snapshot of scan bytes, and a batch of chunk images with a revision
 * cursor. ModNetwork.buildMinimap fills it and the client requests the next batch from the
 * returned revision. STREAM_CODEC writes the fields in a fixed order, folding revision, more and
 * planner into the private Meta record so the payload encodes as five parts.
 */
package com.zenrerel.network;

import com.zenrerel.ZenreRel;
import com.zenrerel.content.controller.MinimapSnapshot;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.ChunkPos;

/**
 * Server-to-client: what the quarry sees. {@code images} holds the chunk images changed since the
 * client's last revision; {@code more} marks that further changes are pending past {@code revision}.
 */
public record MinimapPayload(
        BlockPos controllerPos, Optional<BlockPos> padPos, MinimapSnapshot snapshot,
        int revision, boolean more, List<ChunkImage> images, boolean planner) implements CustomPacketPayload {

    public static final Type<MinimapPayload> TYPE = new Type<>(ZenreRel.rl("minimap"));

    /**
     * Shared by the list codec below and by ModNetwork.buildMinimap, which sets more when a batch
     * comes back holding exactly this many images.
     */
    public static final int MAX_IMAGES = 1024;

    /**
     * A chunk position goes over the wire as the long from ChunkPos.pack, written as a VarLong,
     * and ChunkPos.unpack rebuilds it on decode.
     */
    private static final StreamCodec<ByteBuf, ChunkPos> CHUNK_POS_CODEC = ByteBufCodecs.VAR_LONG
            .map(ChunkPos::unpack, ChunkPos::pack);

    /**
     * The scan array is limited to 65536 bytes by byteArray, so a longer snapshot is rejected by
     * the codec instead of being sent.
     */
    private static final StreamCodec<ByteBuf, MinimapSnapshot> SNAPSHOT_CODEC = StreamCodec.composite(
            CHUNK_POS_CODEC, MinimapSnapshot::center,
            ByteBufCodecs.VAR_INT, MinimapSnapshot::radius,
            ByteBufCodecs.byteArray(65536), MinimapSnapshot::scan,
            MinimapSnapshot::new);

    /**
     * Holds the three scalar fields so STREAM_CODEC can treat them as one part; it is rebuilt from
     * the payload on encode and split back out on decode.
     */
    private record Meta(int revision, boolean more, boolean planner) {
        static final StreamCodec<ByteBuf, Meta> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Meta::revision,
                ByteBufCodecs.BOOL, Meta::more,
                ByteBufCodecs.BOOL, Meta::planner,
                Meta::new);
    }

    /**
     * Encoding order is controller, optional pad, snapshot, Meta, images; decoding reads the same
     * order, so every field change must keep the two sides in step.
     */
    public static final StreamCodec<ByteBuf, MinimapPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, MinimapPayload::controllerPos,
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC), MinimapPayload::padPos,
            SNAPSHOT_CODEC, MinimapPayload::snapshot,
            Meta.CODEC, payload -> new Meta(payload.revision(), payload.more(), payload.planner()),
            ChunkImage.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_IMAGES)), MinimapPayload::images,
            (controller, pad, snapshot, meta, images) ->
                    new MinimapPayload(controller, pad, snapshot, meta.revision(), meta.more(), images, meta.planner()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** One chunk's image: the packed chunk position and up to 256 pixel bytes. */
    public record ChunkImage(long chunk, byte[] pixels) {

        /**
         * Each image holds at most 256 pixel bytes, and the list around it holds at most
         * MAX_IMAGES entries.
         */
        public static final StreamCodec<ByteBuf, ChunkImage> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, ChunkImage::chunk,
                ByteBufCodecs.byteArray(256), ChunkImage::pixels,
                ChunkImage::new);
    }
}
