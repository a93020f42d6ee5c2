// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

/** A registry that answers unknown ids with its default entry (air, empty fluid...). */
public interface DefaultedRegistry<T> extends Registry<T> {
}
