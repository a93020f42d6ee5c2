// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

/** Common setup, posted on the mod bus after registration on both sides. */
public class FMLCommonSetupEvent extends ModLifecycleEvent {
    public FMLCommonSetupEvent(ModContainer container) {
        super(container);
    }
}
