// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus around each client tick. */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    /** Before the client ticks. */
    public static class Pre extends ClientTickEvent {
        public Pre() {
        }
    }

    /** After the client ticked. */
    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
