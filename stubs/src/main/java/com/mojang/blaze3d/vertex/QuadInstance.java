// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package com.mojang.blaze3d.vertex;

/** The per-draw values a baked quad is emitted with: tint colour, light and overlay. */
public class QuadInstance {
    private int color = 0xFFFFFFFF;
    private int lightCoords;
    private int overlayCoords;

    public void setColor(int argb) {
        this.color = argb;
    }

    public void setLightCoords(int packedLight) {
        this.lightCoords = packedLight;
    }

    public void setOverlayCoords(int packedOverlay) {
        this.overlayCoords = packedOverlay;
    }

    public int color() {
        return color;
    }

    public int lightCoords() {
        return lightCoords;
    }

    public int overlayCoords() {
        return overlayCoords;
    }
}
