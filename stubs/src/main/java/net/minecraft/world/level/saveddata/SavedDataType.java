// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

/** A kind of saved data: its file id, how to make a fresh one, and how to encode it. */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec) {
}
