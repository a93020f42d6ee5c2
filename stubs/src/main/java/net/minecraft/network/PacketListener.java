// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network;

/** Handles packets on one side of a connection. */
public interface PacketListener {
}
