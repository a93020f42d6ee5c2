// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.tag;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** EnderIO's tags. */
public final class EIOTags {
    public static final class Items {
        /** Wrenches (the Yeta Wrench among them). */
        public static final TagKey<Item> WRENCH = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "tools/wrench"));

        private Items() {
        }
    }

    private EIOTags() {
    }
}
