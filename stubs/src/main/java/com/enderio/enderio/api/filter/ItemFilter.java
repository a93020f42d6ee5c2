// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.filter;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** An item filter, asked for through {@code EnderIOCapabilities.ITEM_FILTER} on a filter item. */
public interface ItemFilter {
    /** What of {@code stack} passes the filter: the stack itself, or empty. */
    ItemStack test(@Nullable Level level, ItemStack stack);
}
