// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.chunk.storage;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Which level and kind of data a region storage serves. */
public record RegionStorageInfo(String level, ResourceKey<Level> dimension, String type) {
}
