// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
