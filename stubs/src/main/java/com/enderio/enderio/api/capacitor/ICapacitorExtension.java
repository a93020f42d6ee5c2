// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.capacitor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** Extra behaviour some capacitors have, asked for through {@code EnderIOCapabilities.CAPACITOR_EXTENSION}. */
public interface ICapacitorExtension {
    /** The machine holding this capacitor did one unit of work. */
    void onMachineUsed(ItemStack capacitor, ServerLevel level);
}
