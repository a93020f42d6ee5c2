// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus so that mods register the ticket controllers they force chunks with. */
public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    public RegisterTicketControllersEvent() {
    }

    public void register(TicketController controller) {
        TicketController.register(controller);
    }
}
