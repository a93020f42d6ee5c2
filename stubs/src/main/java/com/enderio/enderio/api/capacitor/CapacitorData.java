// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.capacitor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A capacitor's levels: {@code base} for every modifier unless {@code modifiers} names its own.
 * Carried by capacitor items as a data component.
 */
public record CapacitorData(float base, Map<CapacitorModifier, Float> modifiers) {
    /** What a machine without a capacitor runs on: nothing. */
    public static final CapacitorData NONE = new CapacitorData(0, Map.of());
    /** What a machine that needs no capacitor runs on. */
    public static final CapacitorData DEFAULT = new CapacitorData(1, Map.of());

    public static final Codec<CapacitorData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("base").forGetter(CapacitorData::base),
            Codec.unboundedMap(Codec.STRING.xmap(CapacitorModifier::valueOf, CapacitorModifier::name), Codec.FLOAT)
                    .optionalFieldOf("modifiers", Map.of()).forGetter(CapacitorData::modifiers)
    ).apply(i, CapacitorData::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, CapacitorData> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public CapacitorData {
        modifiers = Map.copyOf(modifiers);
    }

    public float getModifier(CapacitorModifier modifier) {
        return modifiers.getOrDefault(modifier, base);
    }
}
