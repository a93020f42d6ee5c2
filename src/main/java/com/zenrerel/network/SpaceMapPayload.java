/*
 * Sends a controller block position together with up to 64 asteroid entries, each carrying up to
 * 96 composition parts, as a custom network payload. The top-level codec writes the position and
 * then the asteroid list. Each asteroid is written field by field by a hand-written encoder and
 * rebuilt by a decoder that reads the same fields in the same order, so the two lambdas must
 * always be changed together.
 */
package com.zenrerel.network;

import com.zenrerel.ZenreRel;
import com.zenrerel.content.asteroid.AsteroidSize;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The asteroids listed on a controller's space map. */
public record SpaceMapPayload(BlockPos controllerPos, List<AsteroidInfo> asteroids) implements CustomPacketPayload {

    /**
     * Payload type built from the "space_map" id through ZenreRel.rl; type() returns it so the
     * payload is routed to the matching handler.
     */
    public static final CustomPacketPayload.Type<SpaceMapPayload> TYPE =
            new CustomPacketPayload.Type<>(ZenreRel.rl("space_map"));

    /**
     * Caps passed to ByteBufCodecs.list; a list longer than its cap makes encoding or decoding
     * throw instead of being truncated.
     */
    public static final int MAX_ASTEROIDS = 64;
    public static final int MAX_PARTS = 96;

    /** A single entry in an asteroid composition. */
    public record Part(int stateId, float share, boolean ore, boolean host) {
        /**
         * Wire order is stateId as a VarInt, share as a 4-byte float, then the ore and host flags
         * as one byte each.
         */
        public static final StreamCodec<ByteBuf, Part> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Part::stateId,
                ByteBufCodecs.FLOAT, Part::share,
                ByteBufCodecs.BOOL, Part::ore,
                ByteBufCodecs.BOOL, Part::host,
                Part::new);
    }

    /** One asteroid's display info. */
    public record AsteroidInfo(int id, int x, int y, AsteroidSize size, Identifier biome,
                               long total, long remaining, long seed,
                               boolean analyzed, boolean stale, int samples, int fullSamples,
                               List<Part> parts) {
        public static final StreamCodec<ByteBuf, AsteroidInfo> STREAM_CODEC = StreamCodec.of(
                (buf, a) -> {
                    // VarInt is compact for small values, but a negative x or y always takes 5
                    // bytes.
                    ByteBufCodecs.VAR_INT.encode(buf, a.id());
                    ByteBufCodecs.VAR_INT.encode(buf, a.x());
                    ByteBufCodecs.VAR_INT.encode(buf, a.y());
                    // Size travels as its ordinal and is turned back by AsteroidSize.byId, so
                    // reordering the enum constants changes what a sent number means.
                    ByteBufCodecs.VAR_INT.encode(buf, a.size().ordinal());
                    Identifier.STREAM_CODEC.encode(buf, a.biome());
                    ByteBufCodecs.VAR_LONG.encode(buf, a.total());
                    ByteBufCodecs.VAR_LONG.encode(buf, a.remaining());
                    // The seed is written as a fixed 8 bytes, since a large or negative long would
                    // need up to 10 bytes as a VarLong.
                    buf.writeLong(a.seed());
                    buf.writeBoolean(a.analyzed());
                    buf.writeBoolean(a.stale());
                    ByteBufCodecs.VAR_INT.encode(buf, a.samples());
                    ByteBufCodecs.VAR_INT.encode(buf, a.fullSamples());
                    Part.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_PARTS)).encode(buf, a.parts());
                },
                buf -> new AsteroidInfo(
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        AsteroidSize.byId(ByteBufCodecs.VAR_INT.decode(buf)),
                        Identifier.STREAM_CODEC.decode(buf),
                        ByteBufCodecs.VAR_LONG.decode(buf),
                        ByteBufCodecs.VAR_LONG.decode(buf),
                        buf.readLong(),
                        buf.readBoolean(),
                        buf.readBoolean(),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        Part.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_PARTS)).decode(buf)));
    }

    /**
     * Asteroids are decoded in list order after the BlockPos, giving a fresh immutable record per
     * packet.
     */
    public static final StreamCodec<ByteBuf, SpaceMapPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SpaceMapPayload::controllerPos,
            AsteroidInfo.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ASTEROIDS)), SpaceMapPayload::asteroids,
            SpaceMapPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
