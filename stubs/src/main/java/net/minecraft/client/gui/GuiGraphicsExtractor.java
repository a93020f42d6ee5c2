// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * Collects what a screen draws in a frame. Nothing reaches a GPU here: each call is recorded as a
 * {@link Draw} in screen coordinates (the 2D pose applied), so a caller can read what was shown.
 */
public class GuiGraphicsExtractor {
    /** One recorded call: what was drawn, its screen rectangle, colour, text and object (item or texture). */
    public record Draw(String kind, int x0, int y0, int x1, int y1, int color, @Nullable String text,
                       @Nullable Object object, int stratum) {
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Draw> draws = new ArrayList<>();
    private final List<int[]> scissors = new ArrayList<>();
    private int stratum;
    private @Nullable List<Component> tooltip;

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Starts a new layer: what follows draws over everything before it. */
    public void nextStratum() {
        stratum++;
    }

    private void record(String kind, int x0, int y0, int x1, int y1, int color, @Nullable String text,
                        @Nullable Object object) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        draws.add(new Draw(kind, Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), color, text, object, stratum));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        record("fill", Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color, null, null);
    }

    /** A one-pixel frame around the rectangle. */
    public void outline(int x, int y, int width, int height, int color) {
        record("outline", x, y, x + width, y + height, color, null, null);
    }

    public void text(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            // The shadow flag is ignored here and only the text's box is recorded, while the game
            // draws a drop shadow when it is true.
            record("text", x, y, x + font.width(text), y + font.lineHeight, color, text, null);
        }
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, FormattedCharSequence.toPlain(text), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    /** Text centred on x. */
    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    /**
     * Draws the (u, v, uWidth, vHeight) region of a texture of the given size stretched over the
     * (x, y, width, height) rectangle.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
                     int height, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // Only the target rectangle and texture are recorded here; the pipeline, the (u, v) region
        // and the texture size are ignored, while the game samples that region onto the rectangle.
        record("blit", x, y, x + width, y + height, -1, null, texture);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
                     int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        record("sprite", x, y, x + width, y + height, -1, null, sprite);
    }

    /** An item icon (16 by 16). */
    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            record("item", x, y, x + 16, y + 16, -1, null, stack);
        }
    }

    /** An item icon drawn for show, as if held by no one. */
    public void fakeItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            record("fake_item", x, y, x + 16, y + 16, -1, null, stack);
        }
    }

    /** Clips later drawing to the rectangle; nested scissors are kept on a stack. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        // The rectangle is only pushed here, so later draws are still recorded unclipped; the game
        // clips them to it, intersected with the enclosing scissor.
        scissors.add(new int[] {x0, y0, x1, y1});
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.removeLast();
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
        // Font and mouse position are ignored here, while the game draws the tooltip next to the
        // mouse on the next frame.
        tooltip = List.copyOf(lines);
    }

    public void setTooltipForNextFrame(Font font, Component text, int mouseX, int mouseY) {
        tooltip = List.of(text);
    }

    /** Every call recorded this frame, in order. */
    public List<Draw> draws() {
        return draws;
    }

    /** The tooltip set for the next frame, or null. */
    public @Nullable List<Component> tooltip() {
        return tooltip;
    }
}
