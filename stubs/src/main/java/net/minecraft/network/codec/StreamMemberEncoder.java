// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.codec;

/** An encoder written as a member of the value: {@code value.write(buffer)}. */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
