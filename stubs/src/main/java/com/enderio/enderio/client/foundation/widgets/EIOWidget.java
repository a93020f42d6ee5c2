// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.client.foundation.widgets;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** A widget that draws itself and then its tooltip while hovered. */
public abstract class EIOWidget extends AbstractWidget {
    protected EIOWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** Whether the mouse is over this widget. */
    protected boolean isHovered(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + getWidth() && mouseY < getY() + getHeight();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        draw(graphics, mouseX, mouseY, partialTick);
        renderToolTip(graphics, mouseX, mouseY);
    }

    protected abstract void draw(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    /** Sets the tooltip for the next frame when hovered. */
    public void renderToolTip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }
}
