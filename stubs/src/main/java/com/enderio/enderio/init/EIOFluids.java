// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** EnderIO's fluids that this mod uses (rocket fuel, dew of the void, liquid XP) and their buckets. */
public final class EIOFluids {
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "enderio");

    /**
     * Each fluid here is a bare Fluid with no flowing form, fluid type or block. Minecraft's Fluid
     * is abstract, and EnderIO's fluids are placeable fluids that flow.
     */
    public static final DeferredHolder<Fluid, Fluid> ROCKET_FUEL = FLUIDS.register("fluid_rocket_fuel_still", () -> new Fluid());
    public static final DeferredHolder<Fluid, Fluid> DEW_OF_THE_VOID = FLUIDS.register("fluid_dew_of_the_void_still", () -> new Fluid());
    public static final DeferredHolder<Fluid, Fluid> XP_JUICE = FLUIDS.register("fluid_xp_juice_still", () -> new Fluid());

    public static final DeferredItem<BucketItem> ROCKET_FUEL_BUCKET = bucket("rocket_fuel_bucket", ROCKET_FUEL);
    public static final DeferredItem<BucketItem> DEW_OF_THE_VOID_BUCKET = bucket("dew_of_the_void_bucket", DEW_OF_THE_VOID);
    public static final DeferredItem<BucketItem> XP_JUICE_BUCKET = bucket("xp_juice_bucket", XP_JUICE);

    private static DeferredItem<BucketItem> bucket(String name, DeferredHolder<Fluid, Fluid> fluid) {
        return EIOItems.ITEMS.registerItem(name, props -> new BucketItem(fluid.get(), props),
                () -> new Item.Properties().stacksTo(1));
    }

    private EIOFluids() {
    }
}
