// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;

/** A machine whose sides are set on other blocks (its ports); the I/O overlay shows those. */
public interface MultiConfigurable {
    List<BlockPos> getConfigurables();
}
