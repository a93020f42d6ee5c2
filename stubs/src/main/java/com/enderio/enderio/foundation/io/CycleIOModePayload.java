// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.io;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client to server: step the I/O mode of one side of a block shown in the open machine's overlay. */
public record CycleIOModePayload(BlockPos pos, Direction side) implements CustomPacketPayload {
    public static final Type<CycleIOModePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("enderio", "cycle_io_mode"));

    public static final StreamCodec<ByteBuf, CycleIOModePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, CycleIOModePayload::pos,
            Direction.STREAM_CODEC, CycleIOModePayload::side,
            CycleIOModePayload::new);

    @Override
    public Type<CycleIOModePayload> type() {
        return TYPE;
    }
}
