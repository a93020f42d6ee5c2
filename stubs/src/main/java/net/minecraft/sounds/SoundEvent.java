// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.sounds;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import java.util.Optional;

/** A sound, named by its id (sounds are not played here). */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static final Codec<SoundEvent> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("sound_id").forGetter(SoundEvent::location),
            Codec.FLOAT.optionalFieldOf("range").forGetter(SoundEvent::fixedRange)
    ).apply(i, SoundEvent::new));
    public static final StreamCodec<ByteBuf, SoundEvent> DIRECT_STREAM_CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC, SoundEvent::location,
            ByteBufCodecs.optional(ByteBufCodecs.FLOAT), SoundEvent::fixedRange,
            SoundEvent::new);

    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }
}
