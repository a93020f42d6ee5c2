// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/** Client model loading events, posted on the mod bus. */
public abstract class ModelEvent extends Event implements IModBusEvent {
    protected ModelEvent() {
    }

    /** Collects the standalone models the client's model manager bakes and hands out by key. */
    public static class RegisterStandalone extends ModelEvent {
        private final Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> models;

        public RegisterStandalone(Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> models) {
            this.models = models;
        }

        public <T> void register(StandaloneModelKey<T> key, SimpleUnbakedStandaloneModel<T> model) {
            if (models.putIfAbsent(key, model) != null) {
                throw new IllegalArgumentException(key + " is registered twice");
            }
        }
    }
}
