// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A widget pressed by a click. */
public abstract class AbstractButton extends AbstractWidget {
    private static final Identifier SPRITE = Identifier.withDefaultNamespace("widget/button");
    private static final Identifier SPRITE_DISABLED = Identifier.withDefaultNamespace("widget/button_disabled");
    private static final Identifier SPRITE_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/button_highlighted");

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress(InputWithModifiers input);

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress(event);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                                   float partialTick) {
        extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    /** The button's frame: plain, highlighted under the mouse, or greyed out when inactive. */
    protected void extractDefaultSprite(GuiGraphicsExtractor graphics) {
        // The highlighted sprite follows the mouse only here, while the game also highlights a
        // focused button.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, !active ? SPRITE_DISABLED : isHovered() ? SPRITE_HIGHLIGHTED : SPRITE,
                getX(), getY(), getWidth(), getHeight());
    }

    /** The message centred on the button. */
    protected void extractDefaultLabel(GuiGraphicsExtractor graphics) {
        var font = Minecraft.getInstance().font;
        // The label is always centred here, however long it is; the game scrolls a label that is
        // wider than the button.
        graphics.centeredText(font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
