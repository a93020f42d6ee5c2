// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's handler of game packets. */
public interface ClientGamePacketListener extends PacketListener {
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
}
