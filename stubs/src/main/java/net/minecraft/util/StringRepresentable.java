// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import org.jspecify.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** A value with a name for data files and block state properties. */
public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    /** Codes an enum constant by its serialized name. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName = new HashMap<>();

        public EnumCodec(E[] values) {
            for (E e : values) byName.put(e.getSerializedName(), e);
        }

        public @Nullable E byName(@Nullable String name) {
            return name == null ? null : byName.get(name);
        }

        public E byName(@Nullable String name, E fallback) {
            E e = byName(name);
            return e != null ? e : fallback;
        }

        /**
         * Minecraft's enum codec can also code a constant by a number when the ops compress data;
         * this stub always codes it by its serialized name.
         */
        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createString(input.getSerializedName()));
        }

        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(name -> {
                E e = byName(name);
                return e != null ? DataResult.success(Pair.of(e, input)) : DataResult.error(() -> "Unknown element name: " + name);
            });
        }
    }
}
