// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage.layout;

import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** The tank layout of a fluid storage. */
public final class FluidStorageLayout extends StorageLayout<FluidResource> {
    private FluidStorageLayout(Builder<FluidResource, FluidStorageLayout> builder) {
        super(builder);
    }

    public static Builder<FluidResource, FluidStorageLayout> builder() {
        return new Builder<>(FluidStorageLayout::new);
    }
}
