// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.levelgen.structure;

/** A kind of structure. The stand-in's generator places none. */
public abstract class Structure {
}
