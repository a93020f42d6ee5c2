/*
 * Draws GUI frames only by layering rectangular fills, each later fill painting over the ones
 * before. The order of the calls inside each method is what produces the outline, bevels and
 * faces. slot and playerInventory build on inset, taking item coordinates and stepping one pixel
 * out for the frame.
 */
package com.zenrerel.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The screens' frames drawn from flat fills in the game's container colours, so no background
 * texture is needed: a raised panel, recessed insets, slot frames and the player inventory grid.
 */
public final class GuiPanels {

    private static final int OUTLINE = 0xFF000000;
    private static final int FACE = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int SHADOW = 0xFF555555;
    private static final int INSET_SHADOW = 0xFF373737;
    private static final int INSET_FACE = 0xFF8B8B8B;

    /** One slot with its frame, in pixels. */
    private static final int SLOT = 18;
    /** The hotbar's offset below the top row of the inventory, as the menus lay the slots out. */
    private static final int HOTBAR_Y = 58;

    /**
     * A raised panel filling {@code w} by {@code h} at {@code x, y}: a black outline with cut
     * corners, a light top-left bevel and a dark bottom-right bevel around the grey face.
     */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // The outline skips the corner pixels, which softens the corners.
        g.fill(x + 1, y, x + w - 1, y + h, OUTLINE);
        g.fill(x, y + 1, x + w, y + h - 1, OUTLINE);
        // The light fill covers the whole inside of the outline. The shadow fill then starts 3 px
        // in at the top and left, leaving light bands from x + 1 to x + 3 and from y + 1 to y + 3.
        // The face fill stops 3 px short of the right and bottom, leaving shadow bands there.
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, LIGHT);
        g.fill(x + 3, y + 3, x + w - 1, y + h - 1, SHADOW);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, FACE);
    }

    /**
     * A recessed area filling {@code w} by {@code h} at {@code x, y}, a 1 px border included: dark
     * top-left edge, light bottom-right edge, darker grey inside.
     */
    public static void inset(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, INSET_SHADOW);
        // The light fill starts one pixel in, so the dark fill shows only along the top row and
        // left column. The face then stops one pixel short of the right and bottom, leaving light
        // there.
        g.fill(x + 1, y + 1, x + w, y + h, LIGHT);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, INSET_FACE);
    }

    /** The frame of the slot whose item sits at {@code x, y}: an 18 px inset one pixel out. */
    public static void slot(GuiGraphicsExtractor g, int x, int y) {
        // An 18 px frame set one pixel out leaves a 1 px border around a 16 px interior, which
        // holds the item.
        inset(g, x - 1, y - 1, SLOT, SLOT);
    }

    /**
     * The player inventory's frames with the top-left item at {@code x, y}: three rows of nine and
     * the hotbar 58 px below the top row, where {@code addPlayerInventorySlots(x, y)} puts them.
     */
    public static void playerInventory(GuiGraphicsExtractor g, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Rows step 18 px, so the three rows start at y, y + 18 and y + 36.
                slot(g, x + column * SLOT, y + row * SLOT);
            }
        }
        for (int column = 0; column < 9; column++) {
            // The third row ends at y + 54, so the hotbar at y + 58 leaves a 4 px gap above it.
            slot(g, x + column * SLOT, y + HOTBAR_Y);
        }
    }

    private GuiPanels() {
    }
}
