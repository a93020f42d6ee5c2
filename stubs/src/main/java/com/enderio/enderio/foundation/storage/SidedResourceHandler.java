// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.storage;

import com.enderio.enderio.api.io.IOConfigurable;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** A handler seen from one side: the side's current I/O mode decides whether it takes and gives. */
public final class SidedResourceHandler<T extends Resource> implements ResourceHandler<T> {
    private final ResourceHandler<T> handler;
    private final Direction side;
    private final IOConfigurable config;

    private SidedResourceHandler(ResourceHandler<T> handler, Direction side, IOConfigurable config) {
        this.handler = handler;
        this.side = side;
        this.config = config;
    }

    public static <T extends Resource> ResourceHandler<T> of(ResourceHandler<T> handler, Direction side, IOConfigurable config) {
        return new SidedResourceHandler<>(handler, side, config);
    }

    @Override
    public int size() {
        return handler.size();
    }

    @Override
    public T getResource(int index) {
        return handler.getResource(index);
    }

    @Override
    public long getAmountAsLong(int index) {
        return handler.getAmountAsLong(index);
    }

    @Override
    public long getCapacityAsLong(int index, T resource) {
        return handler.getCapacityAsLong(index, resource);
    }

    @Override
    public boolean isValid(int index, T resource) {
        return config.getIOMode(side).canInput() && handler.isValid(index, resource);
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        return config.getIOMode(side).canInput() ? handler.insert(index, resource, amount, transaction) : 0;
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        return config.getIOMode(side).canOutput() ? handler.extract(index, resource, amount, transaction) : 0;
    }
}
