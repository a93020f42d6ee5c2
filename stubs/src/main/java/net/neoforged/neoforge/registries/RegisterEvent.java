// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Posted on each mod bus once per registry, in the game's registry order (blocks, fluids, items,
 * then the rest), so that mods fill it.
 */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /** The registry being filled, if it is the one asked for. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.equals(registryKey) ? (Registry<T>) registry : null;
    }

    /** Registers the value under the name, if this event is for that registry. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier name, Supplier<T> valueSupplier) {
        Registry<T> target = getRegistry(key);
        if (target != null) {
            Registry.register(target, name, valueSupplier.get());
        }
    }
}
