// Stand-in for DataFixerUpper, which cannot be had here: only what this mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

/** Read access to a map value of some data format. */
public interface MapLike<T> {
    T get(T key);

    T get(String key);

    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            public T get(T key) {
                return map.get(key);
            }

            public T get(String key) {
                return map.get(ops.createString(key));
            }

            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
            }
        };
    }
}
