// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.content.conduits.type.energy;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitConnection;
import com.enderio.enderio.api.io.RedstoneControl;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * An energy conduit: each tick its network draws from the blocks it may draw from and feeds the
 * others, up to {@code transferRate} FE per tick in all.
 */
public record EnergyConduit(int transferRate) implements Conduit<EnergyConduit, EnergyConduitConnectionConfig> {
    @Override
    public EnergyConduitConnectionConfig defaultConnectionConfig() {
        return EnergyConduitConnectionConfig.DEFAULT;
    }

    @Override
    public EnergyConduitConnectionConfig createConfig(boolean isInsert, boolean isExtract, RedstoneControl extractRedstoneControl) {
        return new EnergyConduitConnectionConfig(isInsert, isExtract, extractRedstoneControl);
    }

    @Override
    public boolean canConnectTo(Level level, BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.Energy.BLOCK, pos, side) != null;
    }

    @Override
    public void tickNetwork(ServerLevel level, List<ConduitConnection<EnergyConduitConnectionConfig>> connections) {
        int budget = transferRate;
        for (ConduitConnection<EnergyConduitConnectionConfig> from : connections) {
            if (budget <= 0) return;
            if (!from.config().isExtract()
                    || !from.config().extractRedstoneControl().isActive(level.hasNeighborSignal(from.bundle()))) continue;
            EnergyHandler source = handler(level, from);
            if (source == null) continue;
            for (ConduitConnection<EnergyConduitConnectionConfig> to : connections) {
                if (budget <= 0) break;
                if (to == from || !to.config().isInsert()) continue;
                EnergyHandler sink = handler(level, to);
                if (sink == null || sink == source) continue;
                budget -= move(source, sink, budget);
            }
        }
    }

    /** Moves what both sides agree on, up to {@code limit}. */
    private static int move(EnergyHandler source, EnergyHandler sink, int limit) {
        int accepted;
        try (Transaction probe = Transaction.openRoot()) {
            int out = source.extract(limit, probe);
            accepted = out <= 0 ? 0 : sink.insert(out, probe);
        }
        if (accepted <= 0) return 0;
        try (Transaction tx = Transaction.openRoot()) {
            int out = source.extract(accepted, tx);
            if (out > 0 && sink.insert(out, tx) == out) {
                tx.commit();
                return out;
            }
        }
        return 0;
    }

    private static EnergyHandler handler(ServerLevel level, ConduitConnection<?> connection) {
        return level.getCapability(Capabilities.Energy.BLOCK, connection.target(), connection.side().getOpposite());
    }
}
