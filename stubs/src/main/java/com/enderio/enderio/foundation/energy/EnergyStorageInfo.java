// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.energy;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A snapshot of an energy storage, as a screen shows it. */
public record EnergyStorageInfo(int energy, int capacity) {
    public static final StreamCodec<ByteBuf, EnergyStorageInfo> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EnergyStorageInfo::energy,
            ByteBufCodecs.VAR_INT, EnergyStorageInfo::capacity,
            EnergyStorageInfo::new);
}
