// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus so that mods register their payloads and handlers. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public RegisterPayloadHandlersEvent() {
    }

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
