// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.storage.layout;

import net.neoforged.neoforge.transfer.item.ItemResource;

/** The slot layout of an item storage. */
public final class ItemStorageLayout extends StorageLayout<ItemResource> {
    private ItemStorageLayout(Builder<ItemResource, ItemStorageLayout> builder) {
        super(builder);
    }

    public static Builder<ItemResource, ItemStorageLayout> builder() {
        return new Builder<>(ItemStorageLayout::new);
    }
}
