// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.nbt;

/** A tag holding an ordered run of values: a list or an array. */
public interface CollectionTag extends Tag {
    int size();

    Tag get(int index);

    default boolean isEmpty() {
        return size() == 0;
    }
}
