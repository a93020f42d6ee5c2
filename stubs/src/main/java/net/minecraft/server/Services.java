// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdResolver;

/** The server's outside services; here only the player name cache. */
public record Services(UserNameToIdResolver nameToIdCache) {
}
