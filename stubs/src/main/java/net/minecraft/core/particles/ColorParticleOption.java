// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ARGB;

/** A particle tinted by an ARGB colour. */
public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) {
        // The colour decodes only from a plain integer here, while the game's codec for this
        // particle also accepts a vector of float components.
        return Codec.INT.xmap(c -> new ColorParticleOption(type, c), o -> o.color).fieldOf("color");
    }

    public static StreamCodec<? super ByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return ByteBufCodecs.INT.map(c -> new ColorParticleOption(type, c), o -> o.color);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, color);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float r, float g, float b) {
        return create(type, ARGB.colorFromFloat(1.0F, r, g, b));
    }

    public ParticleType<ColorParticleOption> getType() {
        return type;
    }

    public int getColor() {
        return color;
    }
}
