// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Posted on the game bus around each server tick. */
public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;

    /**
     * haveTime is dropped, unlike NeoForge, whose event keeps it for hasTime.
     */
    protected ServerTickEvent(BooleanSupplier haveTime, MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Before the server ticks its levels. */
    public static class Pre extends ServerTickEvent {
        public Pre(BooleanSupplier haveTime, MinecraftServer server) {
            super(haveTime, server);
        }
    }

    /** After the server ticked its levels. */
    public static class Post extends ServerTickEvent {
        public Post(BooleanSupplier haveTime, MinecraftServer server) {
            super(haveTime, server);
        }
    }
}
