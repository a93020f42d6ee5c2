// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A message between server and client, handled by its listener. */
public interface Packet<T extends PacketListener> {
    void handle(T handler);
}
