// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.init;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.content.conduits.type.energy.EnergyConduit;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduit;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** EnderIO's conduit kinds: their keys in the conduit registry and what each one is. */
public final class EIOConduits {
    public static final ResourceKey<Conduit<?, ?>> ENERGY = key("energy");
    public static final ResourceKey<Conduit<?, ?>> ENHANCED_ENERGY = key("enhanced_energy");
    public static final ResourceKey<Conduit<?, ?>> VIBRANT_ENERGY = key("vibrant_energy");
    public static final ResourceKey<Conduit<?, ?>> FLUID = key("fluid");
    public static final ResourceKey<Conduit<?, ?>> ENERGETIC_FLUID = key("energetic_fluid");
    public static final ResourceKey<Conduit<?, ?>> VIBRANT_FLUID = key("vibrant_fluid");

    /** The registry's entries, in order: FE or mB moved per tick. */
    public static final Map<ResourceKey<Conduit<?, ?>>, Conduit<?, ?>> ALL = new LinkedHashMap<>();

    static {
        ALL.put(ENERGY, new EnergyConduit(1_000));
        ALL.put(ENHANCED_ENERGY, new EnergyConduit(12_000));
        ALL.put(VIBRANT_ENERGY, new EnergyConduit(100_000));
        ALL.put(FLUID, new FluidConduit(50));
        ALL.put(ENERGETIC_FLUID, new FluidConduit(200));
        ALL.put(VIBRANT_FLUID, new FluidConduit(1_000));
    }

    private static ResourceKey<Conduit<?, ?>> key(String name) {
        return ResourceKey.create(EnderIORegistries.Keys.CONDUIT, Identifier.fromNamespaceAndPath("enderio", name));
    }

    private EIOConduits() {
    }
}
