// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads from the client to the server. */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /**
     * Sends the payloads to the server this client plays on (the one in this JVM), where the
     * handler sees the local player's server player as the sender.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer local = minecraft.player;
        if (local == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        // Payloads reach the server only when it runs in this JVM, and then they are delivered
        // straight through the registry. With a remote server the sender is null. NeoForge instead
        // sends them over the client's connection to whatever server it is on.
        MinecraftServer server = minecraft.getSingleplayerServer();
        Player sender = server == null ? null : server.getPlayerList().getPlayer(local.getUUID());
        NetworkRegistry.deliver(false, payload, local.level().registryAccess(), sender);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliver(false, more, local.level().registryAccess(), sender);
        }
    }
}
