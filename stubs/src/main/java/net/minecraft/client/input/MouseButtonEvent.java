// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.input;

/** A mouse button pressed or released at a point of the screen (GUI pixels). */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
    public int button() {
        return buttonInfo.button();
    }

    @Override
    public int input() {
        return button();
    }

    @Override
    public int modifiers() {
        return buttonInfo.modifiers();
    }
}
