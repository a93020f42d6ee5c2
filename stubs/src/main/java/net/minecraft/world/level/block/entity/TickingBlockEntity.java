// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** The level's handle on a block entity that ticks. */
public interface TickingBlockEntity {
    void tick();

    boolean isRemoved();

    BlockPos getPos();
}
