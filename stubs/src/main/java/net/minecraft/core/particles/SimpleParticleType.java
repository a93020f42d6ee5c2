// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A particle with no settings: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final MapCodec<SimpleParticleType> codec = MapCodec.unit(this::getType);
    private final StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec = StreamCodec.unit(this);

    protected SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    public SimpleParticleType getType() {
        return this;
    }

    public MapCodec<SimpleParticleType> codec() {
        return codec;
    }

    public StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() {
        return streamCodec;
    }
}
