// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A block position in a level, as a place event names it. */
public final class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;

    private BlockSnapshot(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos.immutable();
    }

    /** The position in the level (the dimension is the level's own). */
    public static BlockSnapshot create(ResourceKey<Level> dimension, Level level, BlockPos pos) {
        // The dimension is ignored and no block state is recorded. NeoForge's snapshot captures
        // the state at the position.
        return new BlockSnapshot(level, pos);
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }
}
