// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer;

/** Packed light values: block light in bits 4-7, sky light in bits 20-23. */
public final class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
    public static final int FULL_SKY = 0xF00000;
    public static final int FULL_BLOCK = 0xF0;

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    private LightTexture() {
    }
}
