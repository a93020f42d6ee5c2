// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Function;

/** More codecs: number ranges and the like. */
public final class ExtraCodecs {
    public static final Codec<Integer> NON_NEGATIVE_INT = intRangeWithMessage(0, Integer.MAX_VALUE, v -> "Value must be non-negative: " + v);
    public static final Codec<Integer> POSITIVE_INT = intRangeWithMessage(1, Integer.MAX_VALUE, v -> "Value must be positive: " + v);
    /**
     * Only the lower bound is checked in this stub, so positive infinity passes both float codecs;
     * Minecraft also caps them at Float.MAX_VALUE.
     */
    public static final Codec<Float> NON_NEGATIVE_FLOAT = Codec.FLOAT.validate(v -> v >= 0 ? DataResult.success(v) : DataResult.error(() -> "Value must be non-negative: " + v));
    public static final Codec<Float> POSITIVE_FLOAT = Codec.FLOAT.validate(v -> v > 0 ? DataResult.success(v) : DataResult.error(() -> "Value must be positive: " + v));
    public static final Codec<String> NON_EMPTY_STRING = Codec.STRING.validate(s -> s.isEmpty() ? DataResult.error(() -> "Expected non-empty string") : DataResult.success(s));

    private ExtraCodecs() {
    }

    public static Codec<Integer> intRange(int min, int max) {
        return intRangeWithMessage(min, max, v -> "Value must be within range [" + min + ";" + max + "]: " + v);
    }

    private static Codec<Integer> intRangeWithMessage(int min, int max, Function<Integer, String> message) {
        return Codec.INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> message.apply(v)));
    }
}
