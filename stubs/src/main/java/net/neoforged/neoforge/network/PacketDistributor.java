// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads from the server to clients. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Sends the payloads to the player's client. In this one-JVM game that is the local client when
     * its player is this player; other players have no client, so their copy is only encoded.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        Player receiver = local != null && local.getUUID().equals(player.getUUID()) ? local : null;
        NetworkRegistry.deliver(true, payload, player.level().registryAccess(), receiver);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliver(true, more, player.level().registryAccess(), receiver);
        }
    }
}
