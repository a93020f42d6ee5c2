// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage.layout;

import com.enderio.core.common.storage.slot.ResourceSlotId;
import com.enderio.core.common.storage.slot.ResourceSlotKey;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.neoforged.neoforge.transfer.resource.Resource;

/** The slots of a storage, in order, and the index of each slot id. */
public abstract class StorageLayout<R extends Resource> {
    private final List<SlotTemplate<R>> slots;
    private final Map<ResourceSlotId<?>, Integer> indexes;

    protected StorageLayout(Builder<R, ?> builder) {
        this.slots = List.copyOf(builder.slots);
        this.indexes = new IdentityHashMap<>(builder.indexes);
    }

    public int size() {
        return slots.size();
    }

    public SlotTemplate<R> template(int index) {
        return slots.get(index);
    }

    /** The index of the slot, or -1 when this layout has no such slot. */
    public int indexOf(ResourceSlotId<?> slot) {
        Integer index = indexes.get(slot);
        return index == null ? -1 : index;
    }

    public static class Builder<R extends Resource, L extends StorageLayout<R>> {
        private final List<SlotTemplate<R>> slots = new ArrayList<>();
        private final Map<ResourceSlotId<?>, Integer> indexes = new IdentityHashMap<>();
        private final Function<Builder<R, L>, L> factory;

        protected Builder(Function<Builder<R, L>, L> factory) {
            this.factory = factory;
        }

        public Builder<R, L> add(ResourceSlotKey<R> key, SlotTemplate<R> template) {
            for (int i = 0; i < key.count(); i++) {
                indexes.put(key.slot(i), slots.size());
                slots.add(template);
            }
            return this;
        }

        public Builder<R, L> add(ResourceSlotKey<R> key, SlotTemplate<R> template, UnaryOperator<SlotTemplate<R>> edit) {
            return add(key, edit.apply(template));
        }

        /** A slot built from an open 64-capacity slot. */
        public Builder<R, L> add(ResourceSlotKey<R> key, UnaryOperator<SlotTemplate<R>> edit) {
            return add(key, edit.apply(SlotTemplates.open(64)));
        }

        public L build() {
            return factory.apply(this);
        }
    }
}
