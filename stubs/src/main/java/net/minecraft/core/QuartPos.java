// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

/** Biome cells: 4x4x4 blocks. */
public final class QuartPos {
    public static final int BITS = 2;
    public static final int SIZE = 4;

    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> BITS;
    }
}
