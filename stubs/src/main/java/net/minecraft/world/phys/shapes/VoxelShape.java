// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block's shape, kept as one box (or none) in this stand-in. */
public final class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    /**
     * For an empty shape, bounds() gives null here. Minecraft's bounds() throws instead.
     */
    public boolean isEmpty() { return box == null; }

    /** The box of a non-empty shape, in block-local coordinates; null when empty. */
    public AABB bounds() { return box; }
}
