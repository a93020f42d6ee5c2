// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import org.jspecify.annotations.Nullable;

/** A texture drawn from an image in memory that its owner writes and then uploads. */
public class DynamicTexture extends AbstractTexture {
    private @Nullable NativeImage pixels;

    /**
     * The label is ignored here; the game names the GPU texture with it.
     */
    public DynamicTexture(String label, int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
    }

    public @Nullable NativeImage getPixels() {
        return pixels;
    }

    /** Sends the pixels to the GPU in the game; there is no GPU here. */
    public void upload() {
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
