// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

/** Client setup, posted on the mod bus on the client after common setup. */
public class FMLClientSetupEvent extends ModLifecycleEvent {
    public FMLClientSetupEvent(ModContainer container) {
        super(container);
    }
}
