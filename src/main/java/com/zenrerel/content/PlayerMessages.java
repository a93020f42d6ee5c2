package com.zenrerel.content;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Mod-wide player feedback. Short messages (up to 70 characters) go to the
 * action bar; longer ones go to chat.
 */
public final class PlayerMessages {
    /**
     * Anything longer goes to the chat as a system-message.
     */
    private static final int ACTION_BAR_MAX_LENGTH = 70;

    public static void show(Player player, Component message) {
        // Measured on the plain resolved text: 70 characters go to the action bar and 71 go to
        // chat.
        if (message.getString().length() <= ACTION_BAR_MAX_LENGTH) {
            player.sendOverlayMessage(message);
        } else {
            player.sendSystemMessage(message);
        }
    }

    /**
     * A null message shows nothing.
     */
    public static void showIfAny(Player player, @Nullable Component message) {
        if (message != null) {
            show(player, message);
        }
    }

    private PlayerMessages() {
    }
}
