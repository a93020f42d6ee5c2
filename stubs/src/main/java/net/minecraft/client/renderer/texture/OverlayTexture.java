// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates (the red hurt flash and white flash); NO_OVERLAY shows neither. */
public final class OverlayTexture {
    public static final int NO_WHITE_U = 0;
    public static final int WHITE_OVERLAY_V = 10;
    public static final int NO_OVERLAY = pack(NO_WHITE_U, WHITE_OVERLAY_V);

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    private OverlayTexture() {
    }
}
