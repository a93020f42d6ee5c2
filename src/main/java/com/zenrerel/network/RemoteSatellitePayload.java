package com.zenrerel.network;

import com.zenrerel.ZenreRel;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client: the launch-pad satellite's saved {@code data} plus its block state id,
 * so the client can mirror the satellite without owning it.
 */
public record RemoteSatellitePayload(BlockPos padPos, int blockState, CompoundTag data)
        implements CustomPacketPayload {
    /**
     * The same pad and state with empty data: keeps the client's mirror alive without
     * changing it.
     */
    public RemoteSatellitePayload keepAlive() {
        // A keep-alive is recognized only by empty data. A satellite whose real data is empty
        // would also read as a keep-alive.
        return new RemoteSatellitePayload(padPos, blockState, EMPTY_DATA);
    }

    public boolean isKeepAlive() {
        return data.isEmpty();
    }

    /**
     * Every keep-alive shares this one tag, so it must never be modified.
     */
    private static final CompoundTag EMPTY_DATA = new CompoundTag();

    public static final Type<RemoteSatellitePayload> TYPE = new Type<>(ZenreRel.rl("remote_satellite"));

    /**
     * A block state travels as a VAR_INT id and the data as a compound tag.
     */
    public static final StreamCodec<ByteBuf, RemoteSatellitePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, RemoteSatellitePayload::padPos,
            ByteBufCodecs.VAR_INT, RemoteSatellitePayload::blockState,
            ByteBufCodecs.COMPOUND_TAG, RemoteSatellitePayload::data,
            RemoteSatellitePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
