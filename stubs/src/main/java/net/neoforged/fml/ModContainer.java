// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/** A loaded mod as the start sees it: its id and the configs it registered. */
public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        // The event bus argument is ignored, so this container has no getEventBus as NeoForge's
        // has.
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    /** Registers a config; its values already hold their defaults. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec));
    }
}
