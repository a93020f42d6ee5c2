// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage.slot;

import net.neoforged.neoforge.transfer.resource.Resource;

/** A key for a run of {@code count} slots, each named by {@link #slot(int)}. Compared by identity. */
public final class MultiResourceSlotKey<R extends Resource> implements ResourceSlotKey<R> {
    private final Entry<R>[] slots;

    @SuppressWarnings("unchecked")
    public MultiResourceSlotKey(int count) {
        this.slots = new Entry[count];
        for (int i = 0; i < count; i++) slots[i] = new Entry<>(this, i);
    }

    @Override
    public int count() {
        return slots.length;
    }

    @Override
    public ResourceSlotId<R> slot(int i) {
        return slots[i];
    }

    private record Entry<R extends Resource>(MultiResourceSlotKey<R> key, int i) implements ResourceSlotId<R> {
        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }
    }
}
