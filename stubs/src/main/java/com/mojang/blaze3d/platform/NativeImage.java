// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package com.mojang.blaze3d.platform;

/** An image in memory: pixels are kept as ABGR ints, as the game keeps them. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored: the Java array always starts zeroed, whereas Minecraft's image takes
     * native memory and zeroes it only for calloc.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private int index(int x, int y) {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        }
        return x + y * width;
    }

    /** Swaps red and blue: ARGB to ABGR and back. */
    private static int swap(int color) {
        return color & 0xFF00FF00 | (color >> 16 & 0xFF) | (color & 0xFF) << 16;
    }

    /** ARGB. */
    public void setPixel(int x, int y, int argb) {
        pixels[index(x, y)] = swap(argb);
    }

    public void setPixelABGR(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    /** Fills a rectangle with an ARGB colour. */
    public void fillRect(int x, int y, int width, int height, int argb) {
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) {
                setPixel(i, j, argb);
            }
        }
    }

    @Override
    public void close() {
        pixels = null;
    }
}
