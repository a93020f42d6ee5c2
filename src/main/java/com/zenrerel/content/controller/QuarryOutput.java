package com.zenrerel.content.controller;

import com.enderio.core.common.storage.ItemStorage;
import com.enderio.core.common.storage.slot.MultiResourceSlotKey;
import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.filter.ItemFilter;
import com.enderio.enderio.init.EIODataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/** Quarry inventory routing: the void filter gate and output buffering. */
public final class QuarryOutput {

    /**
     * Returns the drops the filter lets through, or the drops unchanged when the filter
     * stack holds no active filter.
     */
    public static List<ItemStack> applyVoidFilter(List<ItemStack> drops, ItemStack filterStack) {
        // With no filter the caller gets the same list object back, not a copy.
        ItemFilter filter = getVoidFilter(filterStack);
        if (filter == null) return drops;
        List<ItemStack> kept = new ArrayList<>(drops.size());
        for (ItemStack stack : drops) {
            // A stack is kept only when the filter's test result is non-empty.
            if (!filter.test(null, stack).isEmpty()) kept.add(stack);
        }
        return kept;
    }

    @Nullable
    private static ItemFilter getVoidFilter(ItemStack filterStack) {
        var settings = filterStack.get(EIODataComponents.ITEM_FILTER);
        // allMatch is true on an empty stream, so a filter with no entries also counts as no
        // filter and keeps every drop.
        if (settings != null && settings.matches().stream().allMatch(ItemStack::isEmpty)) {
            return null; // a filter without entries filters nothing
        }
        return filterStack.getCapability(EnderIOCapabilities.ITEM_FILTER);
    }

    /**
     * Inserts all drops into the output slots, or none of them. Returns whether they all fit.
     */
    public static boolean insertAll(ItemStorage inventory,
                                    MultiResourceSlotKey<ItemResource> output,
                                    List<ItemStack> drops) {
        if (drops.isEmpty()) return true;
        // Flush runs even after a failed add. Add restores the read values, so the touched slots
        // are rewritten with their old contents.
        var buffer = new Buffer(inventory, output);
        boolean stored = buffer.add(drops);
        buffer.flush();
        return stored;
    }

    /**
     * Buffers insertions into the output slots in memory; flush writes only the touched slots.
     */
    public static final class Buffer {
        private final ItemStorage inventory;
        private final MultiResourceSlotKey<ItemResource> output;
        // The backup arrays let a failed add undo its own changes.
        private final ItemResource[] resources, backupResources;
        private final int[] amounts, backupAmounts;
        private final boolean[] changed; // flush only touches slots that actually received items

        public Buffer(ItemStorage inventory,
                      MultiResourceSlotKey<ItemResource> output) {
            this.inventory = inventory;
            this.output = output;
            // Slot contents are read once here. Flush overwrites touched slots with the buffered
            // values, so writes made to them by others before flush are lost.
            int count = output.count();
            this.resources = new ItemResource[count];
            this.amounts = new int[count];
            this.changed = new boolean[count];
            this.backupResources = new ItemResource[count];
            this.backupAmounts = new int[count];
            for (int i = 0; i < count; i++) {
                resources[i] = (ItemResource) inventory.getResource(output.slot(i));
                amounts[i] = inventory.getAmountAsInt(output.slot(i));
            }
        }

        /** Buffers all drops or none: returns false, leaving the buffered state unchanged, when they don't all fit. */
        public boolean add(List<ItemStack> drops) {
            // An empty batch returns early without taking a snapshot.
            if (drops.isEmpty()) return true;
            // Snapshot so a failed batch can be undone.
            System.arraycopy(resources, 0, backupResources, 0, resources.length);
            System.arraycopy(amounts, 0, backupAmounts, 0, amounts.length);
            for (ItemStack drop : drops) {
                // Empty stacks are skipped and never cause a failure.
                if (drop.isEmpty()) continue;
                if (!place(ItemResource.of(drop), drop.getCount())) {
                    // Only resources and amounts are rolled back; changed flags stay set. Flush
                    // then rewrites those slots with the restored values.
                    System.arraycopy(backupResources, 0, resources, 0, resources.length);
                    System.arraycopy(backupAmounts, 0, amounts, 0, amounts.length);
                    return false;
                }
            }
            return true;
        }

        /**
         * Pass 0 fills slots already holding the resource; pass 1 opens empty slots.
         */
        private boolean place(ItemResource resource, int count) {
            // Merging into matching slots comes before opening empty ones. With capacity 64,
            // adding 10 to a slot holding 60 puts 4 there and 6 into the first empty slot.
            for (int pass = 0; pass < 2 && count > 0; pass++) {
                for (int i = 0; i < resources.length && count > 0; i++) {
                    // A slot with amount 0 counts as empty even if it still names a resource.
                    boolean empty = resources[i].isEmpty() || amounts[i] <= 0;
                    boolean candidate = pass == 0 ? !empty && resources[i].equals(resource) : empty;
                    if (!candidate) continue;
                    // An empty slot must accept the resource.
                    if (pass == 1 && !inventory.isValid(output.slot(i), resource)) continue;
                    // An empty slot contributes no current amount, so a stale amount is ignored.
                    int space = inventory.getCapacityAsInt(output.slot(i), resource) - (empty ? 0 : amounts[i]);
                    if (space <= 0) continue;
                    int moved = Math.min(space, count);
                    resources[i] = resource;
                    amounts[i] = (empty ? 0 : amounts[i]) + moved;
                    changed[i] = true;
                    count -= moved;
                }
            }
            // A partial placement still leaves its changes in the arrays; add's rollback removes
            // them.
            return count <= 0;
        }

        /** Commit the buffered state. Untouched slots are left exactly as read. */
        public void flush() {
            for (int i = 0; i < resources.length; i++) {
                if (changed[i]) {
                    inventory.set(output.slot(i), resources[i], amounts[i]);
                    // Cleared so a later flush only writes slots changed since this one.
                    changed[i] = false;
                }
            }
        }
    }

    private QuarryOutput() {}
}
