// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.network.menu;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server to client: new values of some of an open menu's sync slots. */
public record SyncSlotPayload(int containerId, List<Update> updates) implements CustomPacketPayload {
    /** One slot's new value, encoded by the slot itself. */
    public record Update(int index, byte[] data) {
        public static final StreamCodec<ByteBuf, Update> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Update::index,
                ByteBufCodecs.BYTE_ARRAY, Update::data,
                Update::new);
    }

    public static final Type<SyncSlotPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("enderio", "sync_slots"));

    public static final StreamCodec<ByteBuf, SyncSlotPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncSlotPayload::containerId,
            Update.STREAM_CODEC.apply(ByteBufCodecs.list()), SyncSlotPayload::updates,
            SyncSlotPayload::new);

    @Override
    public Type<SyncSlotPayload> type() {
        return TYPE;
    }
}
