// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.players;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** A player's id with the name last seen for it. */
public record NameAndId(UUID id, String name) {
    public NameAndId(GameProfile profile) {
        this(profile.id(), profile.name());
    }
}
