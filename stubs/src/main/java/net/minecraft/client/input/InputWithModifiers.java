// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.input;

/** An input (key or mouse button) with the modifier keys held when it happened. */
public interface InputWithModifiers {
    int input();

    int modifiers();

    default boolean hasShiftDown() {
        return (modifiers() & 1) != 0;
    }

    default boolean hasControlDown() {
        return (modifiers() & 2) != 0;
    }
}
