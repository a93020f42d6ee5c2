/*
 * Gives a block that destroys whatever items or fluids are pushed into it. Two shared handlers,
 * one for items and one for fluids, are built from a single generic sink. The sink reports one
 * empty slot with unbounded capacity, counts the whole offered amount as inserted and never gives
 * anything back on extraction. It keeps no state, so one instance of each handler serves every
 * placed can, tied to no position or block entity.
 */
package com.zenrerel.content.dev;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A sink block: whatever items or fluids are pushed into it, from any side, are accepted in full
 * and destroyed. It has no block entity; its handlers are shared by every trash can.
 */
public class DevTrashCanBlock extends Block {

    /** Takes every item stack offered and keeps nothing. */
    public static final ResourceHandler<ItemResource> ITEM_VOID = new Sink<>(ItemResource.EMPTY);
    /** Takes every fluid offered and keeps nothing. */
    public static final ResourceHandler<FluidResource> FLUID_VOID = new Sink<>(FluidResource.EMPTY);

    public DevTrashCanBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * One always-empty slot that accepts any non-empty resource in any amount. Nothing is stored, so
     * there is nothing to roll back and the transaction is not journaled; nothing can be extracted.
     */
    private static final class Sink<T extends Resource> implements ResourceHandler<T> {
        /**
         * The resource kind's empty value, handed back as the slot's content so callers always see
         * an empty slot.
         */
        private final T empty;

        Sink(T empty) {
            this.empty = empty;
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public T getResource(int index) {
            return empty;
        }

        @Override
        public long getAmountAsLong(int index) {
            return 0;
        }

        @Override
        public long getCapacityAsLong(int index, T resource) {
            // Long.MAX_VALUE as capacity means a caller that checks for room before inserting
            // never sees the can as full.
            return Long.MAX_VALUE;
        }

        @Override
        public boolean isValid(int index, T resource) {
            // Empty resources are refused here as well as in insert, so a validity check and an
            // insert agree.
            return !resource.isEmpty();
        }

        @Override
        public int insert(int index, T resource, int amount, TransactionContext transaction) {
            // The whole amount goes in, so a pipe or port pushing into the can never backs up.
            return resource.isEmpty() || amount <= 0 ? 0 : amount;
        }

        @Override
        public int extract(int index, T resource, int amount, TransactionContext transaction) {
            // Always zero, whatever is asked, since nothing is ever kept.
            return 0;
        }
    }
}
