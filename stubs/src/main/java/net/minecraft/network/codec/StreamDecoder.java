// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
