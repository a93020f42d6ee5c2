// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item. */
public interface ItemLike {
    Item asItem();
}
