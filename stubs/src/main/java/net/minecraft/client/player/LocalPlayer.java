// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The player of this client, in the client level. */
public class LocalPlayer extends Player {
    private boolean creative;
    private boolean spectator;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public boolean isSpectator() {
        // Always false here; Minecraft reads the player's game mode.
        return spectator;
    }

    @Override
    public boolean isCreative() {
        return creative;
    }
}
