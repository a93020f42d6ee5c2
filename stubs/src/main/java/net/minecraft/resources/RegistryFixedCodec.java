// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;

import java.util.Optional;

/** A holder coded by its id, looked up in the registries that {@link RegistryOps} carry. */
public final class RegistryFixedCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;

    private RegistryFixedCodec(ResourceKey<? extends Registry<E>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) {
        return new RegistryFixedCodec<>(registryKey);
    }

    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        // This stub encodes any holder that has a key, with any ops, and ignores the prefix.
        // Minecraft's codec needs RegistryOps and an owner the holder can be serialized in, and
        // otherwise returns an error.
        return input.unwrapKey().<DataResult<T>>map(key -> Identifier.CODEC.encodeStart(ops, key.identifier()))
                .orElseGet(() -> DataResult.error(() -> "Elements from registry " + registryKey + " can't be serialized to a value"));
    }

    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "Can't access registry " + registryKey);
        Optional<HolderGetter<E>> getter = registryOps.getter(registryKey);
        if (getter.isEmpty()) return DataResult.error(() -> "Can't access registry " + registryKey);
        return Identifier.CODEC.decode(ops, input).flatMap(p -> getter.get().get(ResourceKey.create(registryKey, p.getFirst()))
                .<DataResult<Pair<Holder<E>, T>>>map(h -> DataResult.success(Pair.of(h, p.getSecond())))
                .orElseGet(() -> DataResult.error(() -> "Failed to get element " + p.getFirst())));
    }

    @Override
    public String toString() {
        return "RegistryFixedCodec[" + registryKey + "]";
    }
}
