// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage.slot;

import net.neoforged.neoforge.transfer.resource.Resource;

/** A key that a storage layout lays out as {@link #count()} consecutive slots. */
public interface ResourceSlotKey<R extends Resource> {
    int count();

    ResourceSlotId<R> slot(int i);
}
