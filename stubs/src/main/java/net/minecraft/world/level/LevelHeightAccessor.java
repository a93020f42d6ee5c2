// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The vertical extent of a level or chunk, in blocks and 16-block sections. */
public interface LevelHeightAccessor {
    int getHeight();

    int getMinY();

    default int getMaxY() { return getMinY() + getHeight() - 1; }

    default int getSectionsCount() { return getHeight() >> 4; }

    default int getMinSectionY() { return getMinY() >> 4; }

    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    default boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }

    default int getSectionIndex(int blockY) { return (blockY >> 4) - getMinSectionY(); }

    default int getSectionYFromSectionIndex(int index) { return index + getMinSectionY(); }
}
