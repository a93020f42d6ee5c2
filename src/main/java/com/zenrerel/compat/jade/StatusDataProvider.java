package com.zenrerel.compat.jade;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.StreamServerDataProvider;

/**
 * Server side of {@link StatusProvider}. Sends the machine's status lines
 * through the vanilla component codec so the client gets the styled text.
 * <p>
 * Strips {@code JadeEnergyStorage} off the outgoing tag so Jade's own energy
 * data is not sent along with the status lines.
 */
public enum StatusDataProvider implements StreamServerDataProvider<BlockAccessor, List<Component>> {
    INSTANCE;

    /**
     * Encodes each list element with the vanilla component codec, so colors and other styling
     * reach the client intact.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>> CODEC =
            ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list());

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // The default write goes first. Removing the energy key afterwards drops it even if that
        // write added it. Removing an absent key does nothing.
        StreamServerDataProvider.super.appendServerData(data, accessor);
        data.remove("JadeEnergyStorage");
    }

    @Override
    public int getDefaultPriority() {
        // Matches the client-side priority in StatusProvider.
        return 5000;
    }

    @Override
    public List<Component> streamData(BlockAccessor accessor) {
        return JadeLines.of(accessor.getBlockEntity());
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, List<Component>> streamCodec() {
        return CODEC;
    }

    @Override
    public Identifier getUid() {
        // Shares the client provider's UID, which is how StatusProvider finds this stream through
        // decodeFromData.
        return StatusProvider.UID;
    }
}
