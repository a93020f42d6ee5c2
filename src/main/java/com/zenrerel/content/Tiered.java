package com.zenrerel.content;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** An item or block that is logically tied to one of the quarry power tiers. */
public interface Tiered {
    /**
     * Returns the tier provided by this item or block.
     */
    QuarryTier getTier();

    /**
     * Returns the tier provided by a stack's item or, for block items, its block; null when neither is tiered.
     */
    static @Nullable QuarryTier of(ItemStack stack) {
        // The item is checked before its block, so a block item that is itself Tiered reports its
        // own tier.
        if (stack.getItem() instanceof Tiered tiered) {
            return tiered.getTier();
        }
        if (stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof Tiered tiered) {
            return tiered.getTier();
        }
        return null;
    }
}
