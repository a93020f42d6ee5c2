// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage.slot;

import com.enderio.core.common.storage.ResourceStorage;

import net.neoforged.neoforge.transfer.resource.Resource;

/** A key for exactly one slot; it is its own slot id. Compared by identity. */
public final class SingleResourceSlotKey<R extends Resource> implements ResourceSlotKey<R>, ResourceSlotId<R> {
    public SingleResourceSlotKey() {
    }

    @Override
    public int count() {
        return 1;
    }

    @Override
    public ResourceSlotId<R> slot(int i) {
        if (i != 0) throw new IndexOutOfBoundsException(i);
        return this;
    }

    /** The slot's index in the given storage, or -1 when its layout has no such slot. */
    public int index(ResourceStorage<?> storage) {
        return storage.indexOf(this);
    }
}
