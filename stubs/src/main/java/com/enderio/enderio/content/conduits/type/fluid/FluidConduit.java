// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.content.conduits.type.fluid;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitConnection;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.foundation.io.TransferUtil;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** A fluid conduit moving up to {@code transferRate} mB per tick across its network. */
public record FluidConduit(int transferRate) implements Conduit<FluidConduit, FluidConduitConnectionConfig> {
    @Override
    public FluidConduitConnectionConfig defaultConnectionConfig() {
        return FluidConduitConnectionConfig.DEFAULT;
    }

    @Override
    public FluidConduitConnectionConfig createConfig(boolean isInsert, boolean isExtract, RedstoneControl extractRedstoneControl) {
        return new FluidConduitConnectionConfig(isInsert, isExtract, extractRedstoneControl);
    }

    @Override
    public boolean canConnectTo(Level level, BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.Fluid.BLOCK, pos, side) != null;
    }

    @Override
    public void tickNetwork(ServerLevel level, List<ConduitConnection<FluidConduitConnectionConfig>> connections) {
        int budget = transferRate;
        for (ConduitConnection<FluidConduitConnectionConfig> from : connections) {
            if (budget <= 0) return;
            if (!from.config().isExtract()
                    || !from.config().extractRedstoneControl().isActive(level.hasNeighborSignal(from.bundle()))) continue;
            ResourceHandler<FluidResource> source = handler(level, from);
            if (source == null) continue;
            for (ConduitConnection<FluidConduitConnectionConfig> to : connections) {
                if (budget <= 0) break;
                if (to == from || !to.config().isInsert()) continue;
                ResourceHandler<FluidResource> sink = handler(level, to);
                if (sink == null || sink == source) continue;
                budget -= TransferUtil.move(source, sink, budget);
            }
        }
    }

    private static ResourceHandler<FluidResource> handler(ServerLevel level, ConduitConnection<?> connection) {
        return level.getCapability(Capabilities.Fluid.BLOCK, connection.target(), connection.side().getOpposite());
    }
}
