/*
 * Registers one custom advancement criterion trigger in the mod's namespace.
 */
package com.zenrerel.init;

import com.zenrerel.content.satellite.SpyglassSatelliteTrigger;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Advancement criterion triggers.
 */
public final class ModTriggers {

    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "ender_laser_quarry");

    /**
     * The constructor reference makes one trigger instance at registration; code that fires it and
     * advancement files go through this holder or its spyglass_at_satellite id, and get() works
     * only after registration.
     */
    public static final DeferredHolder<CriterionTrigger<?>, SpyglassSatelliteTrigger> SPYGLASS_AT_SATELLITE =
            TRIGGERS.register("spyglass_at_satellite", SpyglassSatelliteTrigger::new);

    private ModTriggers() {}
}
