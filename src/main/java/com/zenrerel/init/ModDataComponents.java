/*
 * Registers the mod's three item data component types through a deferred register under the
 * ender_laser_quarry namespace. The register must be attached to the mod event bus for the holders
 * to resolve. One type holds a satellite's dew as a plain integer. The other two each hold the
 * content of a single fluid tank, stored with the standard simple-fluid codecs for both disk and
 * network.
 */
package com.zenrerel.init;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.util.ExtraCodecs;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Data component types. Each is saved with the stack (persistent) and sent to clients
 * (network-synchronized), so tooltips on the client see the same values.
 */
public final class ModDataComponents {

    /**
     * The register builds each type only when registration runs, so the holders below are usable
     * only after that. The disk codec for dew refuses negative values, while the network var-int
     * carries any int.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "ender_laser_quarry");

    /** Dew of the void carried by a void satellite, in mB; absent when empty. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SATELLITE_DEW =
            COMPONENTS.register("satellite_dew", () -> DataComponentType.<Integer>builder()
                    .persistent(ExtraCodecs.NON_NEGATIVE_INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build());

    /**
     * The launch pad's dew tank, kept on the item when the pad is broken. Its fuel tank uses Ender
     * IO's own fluid component.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> PAD_DEW =
            COMPONENTS.register("pad_dew", () -> DataComponentType.<SimpleFluidContent>builder()
                    .persistent(SimpleFluidContent.CODEC)
                    .networkSynchronized(SimpleFluidContent.STREAM_CODEC)
                    .build());

    /**
     * The quarry controller's XP tank, kept on the item when the controller is broken. Its coolant
     * tank uses Ender IO's own fluid component.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> XP_FLUID =
            COMPONENTS.register("xp_fluid", () -> DataComponentType.<SimpleFluidContent>builder()
                    .persistent(SimpleFluidContent.CODEC)
                    .networkSynchronized(SimpleFluidContent.STREAM_CODEC)
                    .build());

    /**
     * Holder for static registrations only; never instantiated.
     */
    private ModDataComponents() {}
}
