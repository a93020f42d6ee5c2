// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;

/** The name of a tag of some registry. Whether a holder is in it: {@code holder.is(tag)}. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        // Each call builds a new key in this stub, where Minecraft interns keys so that equal
        // names share one instance. Record equality makes such keys equal either way.
        return new TagKey<>(registry, location);
    }

    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), TagKey::location);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registryKey) {
        return registry.equals(registryKey);
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<TagKey<E>> cast(ResourceKey<? extends Registry<E>> registryKey) {
        return isFor(registryKey) ? Optional.of((TagKey<E>) this) : Optional.empty();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
