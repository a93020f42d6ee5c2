// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.client.gui.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A container screen of a given image size; its labels are drawn only when asked for. */
public abstract class EnderContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    /** Whether the title and inventory labels are drawn. */
    protected boolean shouldRenderLabels = false;

    protected EnderContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(menu, playerInventory, title, imageWidth, imageHeight);
    }

    /** Centres the title over the image. */
    protected void centerAlignTitleLabelX() {
        this.titleLabelX = (imageWidth - font.width(title)) / 2;
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (shouldRenderLabels) super.extractLabels(graphics, mouseX, mouseY);
    }
}
