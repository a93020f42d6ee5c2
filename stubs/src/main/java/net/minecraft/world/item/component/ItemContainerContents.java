// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** The slots of a container kept on an item (a block's inventory in item form). */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /**
     * Vanilla saves at most 256 slot-index and stack pairs, skipping empty slots; this stub writes
     * a plain positional list with no limit.
     */
    public static final Codec<ItemContainerContents> CODEC =
            ItemStack.OPTIONAL_CODEC.listOf().xmap(ItemContainerContents::fromItems, contents -> contents.items);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Copies the stacks; trailing empty slots are dropped. */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size();
        while (last > 0 && items.get(last - 1).isEmpty()) {
            last--;
        }
        if (last == 0) {
            return EMPTY;
        }
        List<ItemStack> copies = new ArrayList<>(last);
        for (int i = 0; i < last; i++) {
            copies.add(items.get(i).copy());
        }
        return new ItemContainerContents(copies);
    }

    /** Copies the stacks into a list of slots, emptying the slots past them. */
    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    public Stream<ItemStack> stream() {
        return items.stream().map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof ItemContainerContents contents && ItemStack.listMatches(items, contents.items);
    }

    @Override
    public int hashCode() {
        return ItemStack.hashStackList(items);
    }
}
