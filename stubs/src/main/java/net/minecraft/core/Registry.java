// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** Values registered under ids, with numeric ids and tags. */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, IdMap<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    @Nullable Identifier getKey(T value);

    @Nullable T getValue(@Nullable ResourceKey<T> key);

    @Nullable T getValue(@Nullable Identifier id);

    Optional<Holder.Reference<T>> get(Identifier id);

    Optional<Holder.Reference<T>> get(int id);

    Holder<T> wrapAsHolder(T value);

    Set<Identifier> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Set<ResourceKey<T>> registryKeySet();

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    default Stream<T> stream() {
        return listElements().map(Holder.Reference::value);
    }

    Stream<HolderSet.Named<T>> getTags();

    /** The values coded by their ids. */
    default Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> {
            T value = getValue(id);
            return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown registry key in " + key() + ": " + id);
        }, value -> {
            Identifier id = getKey(value);
            // An unregistered value throws here, while Minecraft's codec returns an error result
            // for it instead.
            if (id == null) throw new IllegalStateException("Unregistered value in " + key() + ": " + value);
            return id;
        });
    }

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, Identifier.parse(name), value);
    }

    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        Registry<T> typed = (Registry<T>) registry;
        ((WritableRegistry<T>) typed).register(ResourceKey.create(typed.key(), id), value, RegistrationInfo.BUILT_IN);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((WritableRegistry<V>) registry).register(key, value, RegistrationInfo.BUILT_IN);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((WritableRegistry<T>) registry).register(key, value, RegistrationInfo.BUILT_IN);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), id), value);
    }
}
