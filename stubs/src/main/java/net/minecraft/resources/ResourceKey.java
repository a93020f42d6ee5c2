// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** The key of an entry in a registry: the registry's id and the entry's id. Keys are interned. */
public final class ResourceKey<T> implements Comparable<ResourceKey<?>> {
    /**
     * Interned keys sit in a strong map keyed by the joined ids, so they are never released,
     * whereas Minecraft interns them in a map with weak values.
     */
    private static final ConcurrentMap<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private static final Identifier ROOT_REGISTRY_NAME = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier identifier) {
        return create(registry.identifier, identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier identifier) {
        return create(ROOT_REGISTRY_NAME, identifier);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> create(Identifier registryName, Identifier identifier) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registryName + " / " + identifier,
                k -> new ResourceKey<>(registryName, identifier));
    }

    public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), ResourceKey::identifier);
    }

    public static <T> StreamCodec<ByteBuf, ResourceKey<T>> streamCodec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.STREAM_CODEC.map(id -> create(registry, id), ResourceKey::identifier);
    }

    public Identifier identifier() {
        return identifier;
    }

    public Identifier registry() {
        return registryName;
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registry) {
        return registryName.equals(registry.identifier());
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<ResourceKey<E>> cast(ResourceKey<? extends Registry<E>> registry) {
        return isFor(registry) ? Optional.of((ResourceKey<E>) this) : Optional.empty();
    }

    @Override
    public int compareTo(ResourceKey<?> o) {
        int c = registryName.compareTo(o.registryName);
        return c != 0 ? c : identifier.compareTo(o.identifier);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
