// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;

/** A loading stage event, posted on the mod bus of each mod. */
public abstract class ModLifecycleEvent extends Event implements IModBusEvent {
    /**
     * The container is dropped in this stub, unlike NeoForge, where the lifecycle event keeps it
     * and can hand it back.
     */
    protected ModLifecycleEvent(ModContainer container) {
    }
}
