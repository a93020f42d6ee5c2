// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.init.EIOConduits;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** EnderIO's registries. */
public final class EnderIORegistries {
    public static final class Keys {
        /** The conduit kinds (energy and fluid conduits of each tier). */
        public static final ResourceKey<Registry<Conduit<?, ?>>> CONDUIT =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("enderio", "conduit"));

        private Keys() {
        }
    }

    /** The conduit kinds, filled with {@link EIOConduits#ALL} by {@link #bootstrap()}. */
    public static final WritableRegistry<Conduit<?, ?>> CONDUIT = new MappedRegistry<>(Keys.CONDUIT);

    private static boolean bootstrapped;

    /**
     * Adds the conduit registry to the game's registries (so every level's registry access finds
     * it) and fills it. Runs once.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        EIOConduits.ALL.forEach((key, conduit) -> CONDUIT.register(key, conduit, RegistrationInfo.BUILT_IN));
        BuiltInRegistries.REGISTRY.register((ResourceKey<Registry<?>>) (ResourceKey<?>) Keys.CONDUIT, CONDUIT,
                RegistrationInfo.BUILT_IN);
    }

    private EnderIORegistries() {
    }
}
