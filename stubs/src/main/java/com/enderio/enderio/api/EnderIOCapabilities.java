// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api;

import com.enderio.enderio.api.capacitor.ICapacitorExtension;
import com.enderio.enderio.api.filter.ItemFilter;
import com.enderio.enderio.api.io.SideConfig;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;

/** EnderIO's capabilities. */
public final class EnderIOCapabilities {
    /** One side's I/O mode of a configurable block, for wrenches. */
    public static final BlockCapability<SideConfig, Direction> SIDE_CONFIG =
            BlockCapability.createSided(Identifier.fromNamespaceAndPath("enderio", "side_config"), SideConfig.class);

    /** The filter a filter item applies. */
    public static final ItemCapability<ItemFilter, Void> ITEM_FILTER =
            ItemCapability.createVoid(Identifier.fromNamespaceAndPath("enderio", "item_filter"), ItemFilter.class);

    /** Extra behaviour of some capacitors (wear). */
    public static final ItemCapability<ICapacitorExtension, Void> CAPACITOR_EXTENSION =
            ItemCapability.createVoid(Identifier.fromNamespaceAndPath("enderio", "capacitor_extension"), ICapacitorExtension.class);

    private EnderIOCapabilities() {
    }
}
