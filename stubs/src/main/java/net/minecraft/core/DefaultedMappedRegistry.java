// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

/** A mapped registry whose unknown ids, keys and values fall back to the default entry. */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = Identifier.parse(defaultKey);
    }

    private @Nullable T defaultValue() {
        return super.getValue(defaultKey);
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public int getId(@Nullable T value) {
        int id = super.getId(value);
        return id == IdMap.DEFAULT ? super.getId(defaultValue()) : id;
    }

    @Override
    public @Nullable T byId(int id) {
        T value = super.byId(id);
        return value != null ? value : defaultValue();
    }

    @Override
    public @Nullable T getValue(@Nullable Identifier id) {
        T value = super.getValue(id);
        return value != null ? value : defaultValue();
    }

    @Override
    public @Nullable T getValue(@Nullable ResourceKey<T> entryKey) {
        T value = super.getValue(entryKey);
        return value != null ? value : defaultValue();
    }
}
