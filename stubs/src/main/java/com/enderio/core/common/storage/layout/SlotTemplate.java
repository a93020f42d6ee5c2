// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage.layout;

import java.util.function.BiPredicate;

import net.neoforged.neoforge.transfer.resource.Resource;

/**
 * How one slot behaves: its capacity, who may insert and extract, and which resources it
 * accepts ({@code filter} gets the slot index and the resource). Each wither returns a copy.
 */
public record SlotTemplate<R extends Resource>(int capacity, SimpleSlotAccessRules guiRules,
        SimpleSlotAccessRules externalRules, BiPredicate<Integer, R> filter) {

    public SlotTemplate<R> capacity(int capacity) {
        return new SlotTemplate<>(capacity, guiRules, externalRules, filter);
    }

    public SlotTemplate<R> guiRules(SimpleSlotAccessRules rules) {
        return new SlotTemplate<>(capacity, rules, externalRules, filter);
    }

    public SlotTemplate<R> externalRules(SimpleSlotAccessRules rules) {
        return new SlotTemplate<>(capacity, guiRules, rules, filter);
    }

    /** Adds a filter; the slot then accepts what both the old and the new filter accept. */
    public SlotTemplate<R> filter(BiPredicate<Integer, R> filter) {
        BiPredicate<Integer, R> old = this.filter;
        return new SlotTemplate<>(capacity, guiRules, externalRules, (i, r) -> old.test(i, r) && filter.test(i, r));
    }
}
