// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

/** Block and sky light packed into one int, as renderers take it. */
public final class LightCoordsUtil {
    public static final int FULL_BRIGHT = pack(15, 15);
    public static final int FULL_SKY = pack(0, 15);
    public static final int FULL_BLOCK = pack(15, 0);

    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int packed) {
        return packed >>> 4 & 0xF;
    }

    public static int sky(int packed) {
        return packed >>> 20 & 0xF;
    }
}
