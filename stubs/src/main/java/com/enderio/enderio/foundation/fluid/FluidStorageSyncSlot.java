// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.fluid;

import com.enderio.core.common.network.menu.ValueSyncSlot;

import java.util.function.Supplier;

/** A tank snapshot kept in step from server to client. */
public final class FluidStorageSyncSlot extends ValueSyncSlot<FluidStorageInfo> {
    private FluidStorageSyncSlot(Supplier<FluidStorageInfo> source) {
        super(source, FluidStorageInfo.STREAM_CODEC, FluidStorageInfo.EMPTY);
    }

    public static FluidStorageSyncSlot readOnly(Supplier<FluidStorageInfo> source) {
        return new FluidStorageSyncSlot(source);
    }

    public static FluidStorageSyncSlot standalone() {
        return new FluidStorageSyncSlot(null);
    }
}
