// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.conduits;

import com.enderio.enderio.api.io.RedstoneControl;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * A kind of conduit. Bundles holding the same conduit side by side form one network, which moves
 * its resource from the blocks it extracts from to the blocks it inserts into, up to
 * {@link #transferRate()} per tick.
 */
public interface Conduit<T extends Conduit<T, C>, C extends ConnectionConfig> {
    /** Units (FE or mB) the network moves per tick. */
    int transferRate();

    /** The config of a new connection to a block. */
    C defaultConnectionConfig();

    /** A config of this conduit's kind with these settings (used to load saved links). */
    C createConfig(boolean isInsert, boolean isExtract, RedstoneControl extractRedstoneControl);

    /** Whether the block at {@code pos} can take part, seen from {@code side} (the face touching the bundle). */
    boolean canConnectTo(Level level, BlockPos pos, Direction side);

    /** One tick of the network's transfer between its block connections. */
    void tickNetwork(ServerLevel level, List<ConduitConnection<C>> connections);
}
