// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.MouseButtonEvent;

/** Something that takes mouse input; each handler answers whether it used the input. */
public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    default boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    default boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }
}
