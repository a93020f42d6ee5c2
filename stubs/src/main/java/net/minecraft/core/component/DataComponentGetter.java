// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

import java.util.function.Supplier;

/** Something components can be read from. */
public interface DataComponentGetter {
    <T> @Nullable T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** NeoForge's form taking a registered holder of the type. */
    default <T> @Nullable T get(Supplier<? extends DataComponentType<? extends T>> type) {
        return get(type.get());
    }

    default <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T fallback) {
        return getOrDefault(type.get(), fallback);
    }
}
