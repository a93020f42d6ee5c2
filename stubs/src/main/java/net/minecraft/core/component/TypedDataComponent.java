// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core.component;

/** A component type with its value. */
public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
    @SuppressWarnings("unchecked")
    static <T> TypedDataComponent<T> create(DataComponentType<T> type, Object value) {
        return new TypedDataComponent<>(type, (T) value);
    }
}
