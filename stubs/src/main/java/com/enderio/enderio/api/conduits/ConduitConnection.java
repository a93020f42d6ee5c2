// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.conduits;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A conduit network's link to a block: the bundle, the side the block is on, and its config. */
public record ConduitConnection<C extends ConnectionConfig>(BlockPos bundle, Direction side, C config) {
    public BlockPos target() {
        return bundle.relative(side);
    }
}
