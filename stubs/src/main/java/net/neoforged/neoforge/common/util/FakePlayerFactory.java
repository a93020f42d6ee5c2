// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common.util;

import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

/** Hands out one fake player per level and profile. */
public final class FakePlayerFactory {
    private record Key(ServerLevel level, GameProfile profile) {
    }

    private static final Map<Key, FakePlayer> PLAYERS = new HashMap<>();

    private FakePlayerFactory() {
    }

    public static synchronized FakePlayer get(ServerLevel level, GameProfile profile) {
        return PLAYERS.computeIfAbsent(new Key(level, profile), key -> new FakePlayer(level, profile));
    }
}
