// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage.layout;

import net.neoforged.neoforge.transfer.resource.Resource;

/** The common slot shapes. */
public final class SlotTemplates {
    private static final SimpleSlotAccessRules BOTH = new SimpleSlotAccessRules(true, true);

    /** Filled from outside and by the player; the machine takes from it. */
    public static <R extends Resource> SlotTemplate<R> input(int capacity) {
        return new SlotTemplate<>(capacity, BOTH, new SimpleSlotAccessRules(true, false), (i, r) -> true);
    }

    /** Filled by the machine; taken by the player and by pipes, never put into from outside. */
    public static <R extends Resource> SlotTemplate<R> output(int capacity) {
        return new SlotTemplate<>(capacity, new SimpleSlotAccessRules(false, true),
                new SimpleSlotAccessRules(false, true), (i, r) -> true);
    }

    /** A plain slot anyone may use, the start for a slot built by hand. */
    public static <R extends Resource> SlotTemplate<R> open(int capacity) {
        return new SlotTemplate<>(capacity, BOTH, BOTH, (i, r) -> true);
    }

    private SlotTemplates() {
    }
}
