// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.gametest.framework;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/** A server that runs game tests; the mod shortens its animations there. */
public class GameTestServer extends MinecraftServer {
    /**
     * The game's constructor takes far more than a world path and seed.
     */
    public GameTestServer(Path worldPath, long seed) {
        super(worldPath, seed);
    }
}
