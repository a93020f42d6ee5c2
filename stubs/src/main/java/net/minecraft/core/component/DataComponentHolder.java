// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

/** Something that carries a component map (an item stack). */
public interface DataComponentHolder extends DataComponentGetter {
    DataComponentMap getComponents();

    @Override
    default <T> @Nullable T get(DataComponentType<? extends T> type) {
        return getComponents().get(type);
    }

    default boolean has(DataComponentType<?> type) {
        return getComponents().has(type);
    }
}
