/*
 * Contract between a multiblock core and its structure ports: a port asks the core for its item,
 * fluid and energy handlers and its per-tick rate caps. The port calls back through
 * onPortOutputLimited when items are waiting but the rate is spent. Every method but findPorts has
 * a default, so a core overrides only what it exposes; a null handler means none, and a MAX_VALUE
 * rate means no cap.
 */
package com.zenrerel.content.port;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/** A structure that can have machine-block capabilities exposed by its structure ports. */
public interface PortedMultiblock {
    /** The core's item handler exposed through ports, or null if there is none. */
    @Nullable
    default ResourceHandler<ItemResource> getPortItemHandler() {
        return null;
    }

    /** The core's fluid handler exposed through ports, or null if there is none. */
    @Nullable
    default ResourceHandler<FluidResource> getPortFluidHandler() {
        return null;
    }

    /** The core's energy storage exposed through ports, or null if there is none. Ports only insert into it. */
    @Nullable
    default EnergyHandler getPortEnergyStorage() {
        return null;
    }

    /**
     * Maximum items per tick a port may extract from this structure; {@link Integer#MAX_VALUE} means
     * unlimited. A port can carry unused rate over a few ticks.
     */
    default int getPortItemRate() {
        // The port's budget treats exactly MAX_VALUE as no limit, so any other large number is
        // still counted against a budget.
        return Integer.MAX_VALUE;
    }

    /**
     * Maximum mB of fluid per tick a port may insert into this structure; the fluid twin of
     * {@link #getPortItemRate()}.
     */
    default int getPortFluidRate() {
        return Integer.MAX_VALUE;
    }

    /** Called when a port is asked to extract from a non-empty slot but has no item rate left. */
    default void onPortOutputLimited() {
    }

    /** The positions of every port attached to this structure. */
    List<BlockPos> findPorts();
}
