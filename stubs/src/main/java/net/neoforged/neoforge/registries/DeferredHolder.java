// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

/**
 * A registry entry known by its id before it exists; bound to its value when its
 * {@link DeferredRegister} fills the registry.
 *
 * @param <R> the registry's type
 * @param <T> the entry's own type
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private @Nullable T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        // Nothing here binds a holder made this way, so its get fails, whereas NeoForge's holder
        // looks its id up in the registry.
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    /** The registered value; fails before its registry was filled. */
    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry " + key + " is not registered yet");
        }
        return value;
    }

    void bind(T value) {
        this.value = value;
    }

    public Identifier getId() {
        return key.identifier();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredHolder<?, ?> other && other.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder[" + key + "]";
    }
}
