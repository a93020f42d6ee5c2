// Stand-in for DataFixerUpper, which cannot be had here: only what this mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** How values of a data format {@code T} (NBT, JSON) are built and read by codecs. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Stream<Pair<T, T>> map);

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default T createByteList(ByteBuffer input) {
        return createList(IntStream.range(0, input.limit()).mapToObj(i -> createByte(input.get(i))));
    }

    default T createIntList(IntStream input) {
        return createList(input.mapToObj(this::createInt));
    }

    default T createLongList(LongStream input) {
        return createList(input.mapToObj(this::createLong));
    }

    DataResult<Number> getNumberValue(T input);

    default Number getNumberValue(T input, Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /**
     * Entries are collected into a LinkedHashMap, so a key met twice keeps its last value.
     * DataFixerUpper's default getMap reports an error for a repeated key instead.
     */
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> {
            Map<T, T> map = new LinkedHashMap<>();
            entries.forEach(p -> map.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(map, this);
        });
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            List<T> all = s.toList();
            int[] out = new int[all.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(all.get(i));
                if (n.isError()) return DataResult.error(() -> "Not a number list: " + input);
                out[i] = n.getOrThrow().intValue();
            }
            return DataResult.success(IntStream.of(out));
        });
    }

    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(s -> {
            List<T> all = s.toList();
            long[] out = new long[all.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(all.get(i));
                if (n.isError()) return DataResult.error(() -> "Not a number list: " + input);
                out[i] = n.getOrThrow().longValue();
            }
            return DataResult.success(LongStream.of(out));
        });
    }

    /** Adds an entry to a map value ({@code map} may be {@link #empty()}). */
    default DataResult<T> mergeToMap(T map, T key, T value) {
        return mergeToMap(map, Map.of(key, value));
    }

    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        if (map.equals(empty())) return DataResult.success(createMap(values));
        return getMapValues(map).map(old -> {
            Map<T, T> all = new LinkedHashMap<>();
            old.forEach(p -> all.put(p.getFirst(), p.getSecond()));
            all.putAll(values);
            return createMap(all);
        });
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }

    /** Converts a value of this format into another format, by its shape. */
    <U> U convertTo(DynamicOps<U> out, T input);
}
