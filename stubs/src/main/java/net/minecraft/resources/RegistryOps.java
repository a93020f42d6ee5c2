// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** A data format's ops that also carry the registries, for codecs of registry entries. */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate instanceof RegistryOps<T> r ? r.delegate : delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate, lookupProvider);
    }

    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return lookupProvider.<E>lookup(registryKey).map(lookup -> lookup);
    }

    public T empty() {
        return delegate.empty();
    }

    public T createNumeric(Number value) {
        return delegate.createNumeric(value);
    }

    public T createByte(byte value) {
        return delegate.createByte(value);
    }

    public T createShort(short value) {
        return delegate.createShort(value);
    }

    public T createInt(int value) {
        return delegate.createInt(value);
    }

    public T createLong(long value) {
        return delegate.createLong(value);
    }

    public T createFloat(float value) {
        return delegate.createFloat(value);
    }

    public T createDouble(double value) {
        return delegate.createDouble(value);
    }

    public T createBoolean(boolean value) {
        return delegate.createBoolean(value);
    }

    public T createString(String value) {
        return delegate.createString(value);
    }

    public T createList(Stream<T> input) {
        return delegate.createList(input);
    }

    public T createMap(Stream<Pair<T, T>> map) {
        return delegate.createMap(map);
    }

    public T createByteList(ByteBuffer input) {
        return delegate.createByteList(input);
    }

    public T createIntList(IntStream input) {
        return delegate.createIntList(input);
    }

    public T createLongList(LongStream input) {
        return delegate.createLongList(input);
    }

    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    public DataResult<Boolean> getBooleanValue(T input) {
        return delegate.getBooleanValue(input);
    }

    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    public DataResult<Stream<T>> getStream(T input) {
        return delegate.getStream(input);
    }

    public DataResult<IntStream> getIntStream(T input) {
        return delegate.getIntStream(input);
    }

    public DataResult<LongStream> getLongStream(T input) {
        return delegate.getLongStream(input);
    }

    public DataResult<Stream<Pair<T, T>>> getMapValues(T input) {
        return delegate.getMapValues(input);
    }

    public DataResult<MapLike<T>> getMap(T input) {
        return delegate.getMap(input);
    }

    public DataResult<T> mergeToMap(T map, Map<T, T> values) {
        return delegate.mergeToMap(map, values);
    }

    public RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }

    public <U> U convertTo(DynamicOps<U> out, T input) {
        return delegate.convertTo(out instanceof RegistryOps<U> r ? r.delegate : out, input);
    }
}
