// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.inventory;

import com.enderio.core.common.storage.layout.SimpleSlotAccessRules;
import com.enderio.core.common.storage.layout.SlotTemplate;
import com.enderio.enderio.init.EIODataComponents;

import net.neoforged.neoforge.transfer.item.ItemResource;

/** Slot shapes of machines. */
public final class MachineSlotTemplates {
    /** One capacitor, set by the player only. */
    public static SlotTemplate<ItemResource> capacitor() {
        return new SlotTemplate<>(1, new SimpleSlotAccessRules(true, true), new SimpleSlotAccessRules(false, false),
                (index, item) -> item.toStack().has(EIODataComponents.CAPACITOR_DATA));
    }

    private MachineSlotTemplates() {
    }
}
