// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.jspecify.annotations.Nullable;

/**
 * The client's side of the player's actions that the server carries out. Client and server share
 * one JVM here, so an action reaches the server player directly instead of through a packet.
 */
public class MultiPlayerGameMode {
    private final Supplier<? extends @Nullable Player> serverPlayer;

    /** @param serverPlayer the server's player for this client (the start supplies it) */
    public MultiPlayerGameMode(Supplier<? extends @Nullable Player> serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** A menu button press: the server's open menu with that id, if still usable, takes it. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Player player = serverPlayer.get();
        if (player == null) {
            return;
        }
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(player) && menu.clickMenuButton(player, buttonId)) {
            menu.broadcastChanges();
        }
    }

    /** A click on a slot of the open menu, carried out by the server's menu with that id. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        // The client player argument is ignored and the client's own menu is never clicked,
        // whereas Minecraft's game mode applies the click to the client menu before sending it.
        Player server = serverPlayer.get();
        if (server != null && server.containerMenu.containerId == containerId) {
            server.containerMenu.clicked(slotId, button, clickType, server);
            server.containerMenu.broadcastChanges();
        }
    }
}
