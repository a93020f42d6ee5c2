// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.enchantment;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/** A number that depends on an enchantment's level. */
public sealed interface LevelBasedValue {
    /**
     * This stub has only constant, linear and fraction values. Minecraft's LevelBasedValue also
     * has clamped, squared and lookup kinds.
     */
    StreamCodec<ByteBuf, LevelBasedValue> STREAM_CODEC = StreamCodec.recursive(self -> StreamCodec.of(
            (buf, value) -> {
                switch (value) {
                    case Constant constant -> buf.writeByte(0).writeFloat(constant.value());
                    case Linear linear -> buf.writeByte(1).writeFloat(linear.base()).writeFloat(linear.perLevelAboveFirst());
                    case Fraction fraction -> {
                        buf.writeByte(2);
                        self.encode(buf, fraction.numerator());
                        self.encode(buf, fraction.denominator());
                    }
                }
            },
            buf -> switch (buf.readByte()) {
                case 0 -> new Constant(buf.readFloat());
                case 1 -> new Linear(buf.readFloat(), buf.readFloat());
                default -> new Fraction(self.decode(buf), self.decode(buf));
            }));

    float calculate(int level);

    static LevelBasedValue constant(float value) {
        return new Constant(value);
    }

    static LevelBasedValue perLevel(float base, float perLevelAboveFirst) {
        return new Linear(base, perLevelAboveFirst);
    }

    record Constant(float value) implements LevelBasedValue {
        @Override
        public float calculate(int level) {
            return value;
        }
    }

    /** {@code base} at level 1, plus {@code perLevelAboveFirst} for each level above it. */
    record Linear(float base, float perLevelAboveFirst) implements LevelBasedValue {
        @Override
        public float calculate(int level) {
            return base + perLevelAboveFirst * (level - 1);
        }
    }

    record Fraction(LevelBasedValue numerator, LevelBasedValue denominator) implements LevelBasedValue {
        @Override
        public float calculate(int level) {
            float divisor = denominator.calculate(level);
            return divisor == 0f ? 0f : numerator.calculate(level) / divisor;
        }
    }
}
