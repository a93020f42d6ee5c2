// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

import org.jspecify.annotations.Nullable;

/** Values with small numeric ids. */
public interface IdMap<T> extends Iterable<T> {
    int DEFAULT = -1;

    int getId(T value);

    @Nullable T byId(int id);

    default T byIdOrThrow(int id) {
        T value = byId(id);
        if (value == null) throw new IllegalArgumentException("No value with id " + id);
        return value;
    }

    default int getIdOrThrow(T value) {
        int id = getId(value);
        if (id == DEFAULT) throw new IllegalArgumentException("Can't find id for '" + value + "' in map " + this);
        return id;
    }

    int size();
}
