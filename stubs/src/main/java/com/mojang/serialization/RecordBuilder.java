// Stand-in for DataFixerUpper, which cannot be had here: only what this mod calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collects the fields of a map value, then merges them into a prefix. */
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(String key, DataResult<T> value);

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    DataResult<T> build(T prefix);

    /** The plain builder: a map of entries plus any errors met on the way. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> entries = new LinkedHashMap<>();
        private final List<String> errors = new ArrayList<>();

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        public DynamicOps<T> ops() {
            return ops;
        }

        public RecordBuilder<T> add(T key, T value) {
            entries.put(key, value);
            return this;
        }

        public RecordBuilder<T> add(String key, DataResult<T> value) {
            // Only a successful value is stored, and an error's partial value is dropped.
            // DataFixerUpper's builder keeps that partial value in the partial record.
            value.result().ifPresent(v -> entries.put(ops.createString(key), v));
            value.error().ifPresent(e -> errors.add(key + ": " + e.message()));
            return this;
        }

        public DataResult<T> build(T prefix) {
            DataResult<T> merged = ops.mergeToMap(prefix == null ? ops.empty() : prefix, entries);
            if (errors.isEmpty()) return merged;
            String message = String.join("; ", errors);
            return merged.flatMap(v -> DataResult.error(() -> message, v));
        }
    }
}
