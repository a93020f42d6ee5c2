// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.transfer.resource.Resource;

/** An item with its components, without a count. Equal when item and components are equal. */
public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    /** A stack of one, never handed out. */
    private final ItemStack stack;

    private ItemResource(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    public static ItemResource of(ItemLike item) {
        return of(new ItemStack(item));
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public Item getItem() {
        return stack.getItem();
    }

    public boolean is(Item item) {
        return stack.is(item);
    }

    public boolean is(TagKey<Item> tag) {
        return stack.is(tag);
    }

    /** Whether the stack holds this very resource. */
    public boolean matches(ItemStack other) {
        return ItemStack.isSameItemSameComponents(stack, other);
    }

    public int getMaxStackSize() {
        return stack.getMaxStackSize();
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return isEmpty() || count <= 0 ? ItemStack.EMPTY : stack.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource other && (this == other || ItemStack.isSameItemSameComponents(stack, other.stack));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : stack.getItem().hashCode();
    }

    @Override
    public String toString() {
        return isEmpty() ? "ItemResource[empty]" : "ItemResource[" + stack + "]";
    }
}
