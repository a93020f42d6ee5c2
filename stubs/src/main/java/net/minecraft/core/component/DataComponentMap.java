// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DynamicOps;
import org.jspecify.annotations.Nullable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

/** An immutable map from component types to values. */
public interface DataComponentMap extends Iterable<TypedDataComponent<?>>, DataComponentGetter {
    DataComponentMap EMPTY = new Simple(Map.of());

    /** Persistent components by type id; transient ones are left out. */
    Codec<DataComponentMap> CODEC = new Codec<>() {
        public <T> DataResult<T> encode(DataComponentMap input, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (TypedDataComponent<?> c : input) {
                if (c.type().isTransient()) continue;
                DataResult<T> key = DataComponentType.CODEC.encodeStart(ops, c.type());
                DataResult<T> value = encodeValue(c, ops);
                if (key.isError()) return key;
                if (value.isError()) return value;
                out.put(key.getOrThrow(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        private <T, V> DataResult<T> encodeValue(TypedDataComponent<V> c, DynamicOps<T> ops) {
            return c.type().codecOrThrow().encodeStart(ops, c.value());
        }

        public <T> DataResult<Pair<DataComponentMap, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Builder builder = builder();
                for (Pair<T, T> e : entries.toList()) {
                    DataResult<DataComponentType<?>> type = DataComponentType.CODEC.parse(ops, e.getFirst());
                    if (type.isError()) return DataResult.error(() -> "Unknown component type " + e.getFirst());
                    DataResult<?> value = decodeValue(type.getOrThrow(), ops, e.getSecond());
                    if (value.isError()) return DataResult.error(() -> "Bad value of " + e.getFirst() + ": " + value.error().get().message());
                    builder.setUnchecked(type.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(Pair.of(builder.build(), input));
            });
        }

        private <T, V> DataResult<V> decodeValue(DataComponentType<V> type, DynamicOps<T> ops, T value) {
            return type.isTransient() ? DataResult.error(() -> "Transient component " + type) : type.codecOrThrow().parse(ops, value);
        }
    };

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default int size() {
        return keySet().size();
    }

    default boolean isEmpty() {
        return size() == 0;
    }

    default Stream<TypedDataComponent<?>> stream() {
        return keySet().stream().map(type -> TypedDataComponent.create(type, get(type)));
    }

    @Override
    default Iterator<TypedDataComponent<?>> iterator() {
        return stream().iterator();
    }

    static Builder builder() {
        return new Builder();
    }

    /** Collects components, then makes an immutable map. */
    class Builder {
        private final Map<DataComponentType<?>, Object> map = new IdentityHashMap<>();

        Builder() {
        }

        /** Sets a component; a null value removes it. */
        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            return setUnchecked(type, value);
        }

        public <T> Builder set(Supplier<? extends DataComponentType<T>> type, @Nullable T value) {
            return set(type.get(), value);
        }

        <T> Builder setUnchecked(DataComponentType<T> type, @Nullable Object value) {
            if (value != null) {
                map.put(type, value);
            } else {
                map.remove(type);
            }
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            for (TypedDataComponent<?> c : other) map.put(c.type(), c.value());
            return this;
        }

        public DataComponentMap build() {
            return map.isEmpty() ? EMPTY : new Simple(new IdentityHashMap<>(map));
        }
    }

    /** The plain map. */
    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> map;

        Simple(Map<DataComponentType<?>, Object> map) {
            this.map = map;
        }

        @SuppressWarnings("unchecked")
        public <T> @Nullable T get(DataComponentType<? extends T> type) {
            return (T) map.get(type);
        }

        public Set<DataComponentType<?>> keySet() {
            return Collections.unmodifiableSet(map.keySet());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Simple s && map.equals(s.map);
        }

        @Override
        public int hashCode() {
            return map.hashCode();
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }
}
