// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

/** Holds the game bus, on which the game's events (ticks, players, blocks, server) are posted. */
public final class NeoForge {
    /** The game bus; mod-bus events are refused here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type + " is a mod-bus event, not a game-bus one");
                }
            })
            .build();

    private NeoForge() {
    }
}
