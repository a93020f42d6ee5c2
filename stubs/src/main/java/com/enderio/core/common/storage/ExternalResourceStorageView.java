// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** What pipes and other blocks see of a storage: each slot's external access rules apply. */
public class ExternalResourceStorageView<R extends Resource> implements ResourceHandler<R> {
    private final ResourceStorage<R> storage;

    public ExternalResourceStorageView(ResourceStorage<R> storage) {
        this.storage = storage;
    }

    @Override
    public int size() {
        return storage.size();
    }

    @Override
    public R getResource(int index) {
        return storage.getResource(index);
    }

    @Override
    public long getAmountAsLong(int index) {
        return storage.getAmountAsLong(index);
    }

    @Override
    public long getCapacityAsLong(int index, R resource) {
        return storage.getCapacityAsLong(index, resource);
    }

    @Override
    public boolean isValid(int index, R resource) {
        return storage.template(index).externalRules().canInsert() && storage.isValid(index, resource);
    }

    @Override
    public int insert(int index, R resource, int amount, TransactionContext transaction) {
        return storage.template(index).externalRules().canInsert()
                ? storage.insert(index, resource, amount, transaction) : 0;
    }

    @Override
    public int extract(int index, R resource, int amount, TransactionContext transaction) {
        return storage.template(index).externalRules().canExtract()
                ? storage.extract(index, resource, amount, transaction) : 0;
    }
}
