// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.network.menu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client to server: a setting changed in an open menu ({@code action} says which, {@code value} to what). */
public record MenuActionPayload(int containerId, int action, int value) implements CustomPacketPayload {
    /** Sets the machine's redstone control; the value is its ordinal. */
    public static final int REDSTONE_CONTROL = 0;

    public static final Type<MenuActionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("enderio", "menu_action"));

    public static final StreamCodec<ByteBuf, MenuActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MenuActionPayload::containerId,
            ByteBufCodecs.VAR_INT, MenuActionPayload::action,
            ByteBufCodecs.VAR_INT, MenuActionPayload::value,
            MenuActionPayload::new);

    @Override
    public Type<MenuActionPayload> type() {
        return TYPE;
    }
}
