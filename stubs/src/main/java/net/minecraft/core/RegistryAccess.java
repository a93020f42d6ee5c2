// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/** Every registry the game knows, found by registry key. */
public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(List.of()).freeze();

    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<RegistryEntry<?>> registries();

    default Frozen freeze() {
        // The registries are wrapped as they are and never frozen one by one; in Minecraft,
        // freezing the access also freezes each registry.
        return new ImmutableRegistryAccess(registries().map(RegistryEntry::value).toList()).freeze();
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        static <T> RegistryEntry<T> fromRegistry(Registry<T> registry) {
            return new RegistryEntry<>(registry.key(), registry);
        }
    }

    interface Frozen extends RegistryAccess {
    }

    /** A fixed set of registries. */
    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> registry : registries) this.registries.put(registry.key(), registry);
        }

        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }

        public Stream<RegistryEntry<?>> registries() {
            return registries.values().stream().map(RegistryEntry::fromRegistry);
        }

        @Override
        public Frozen freeze() {
            ImmutableRegistryAccess self = this;
            return new Frozen() {
                public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                    return self.lookup(key);
                }

                public Stream<RegistryEntry<?>> registries() {
                    return self.registries();
                }

                @Override
                public Frozen freeze() {
                    return this;
                }
            };
        }
    }
}
