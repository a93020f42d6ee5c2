// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.input;

/** Which mouse button (0 left, 1 right, 2 middle) and the modifiers held. */
public record MouseButtonInfo(int button, int modifiers) {
}
