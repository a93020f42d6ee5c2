// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.init;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.filter.ItemFilterData;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** EnderIO's item data components. */
public final class EIODataComponents {
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENT_TYPES =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "enderio");

    /** A capacitor's levels. */
    public static final DataComponentType<CapacitorData> CAPACITOR_DATA = DataComponentType.<CapacitorData>builder()
            .persistent(CapacitorData.CODEC).networkSynchronized(CapacitorData.STREAM_CODEC).build();

    /** The fluid a machine or tank item carries. */
    public static final DataComponentType<SimpleFluidContent> ITEM_FLUID_CONTENT = DataComponentType.<SimpleFluidContent>builder()
            .persistent(SimpleFluidContent.CODEC).networkSynchronized(SimpleFluidContent.STREAM_CODEC).build();

    /** A filter item's settings. */
    public static final DataComponentType<ItemFilterData> ITEM_FILTER = DataComponentType.<ItemFilterData>builder()
            .persistent(ItemFilterData.CODEC).networkSynchronized(ItemFilterData.STREAM_CODEC).build();

    /** The conduit a conduit item places. */
    public static final DataComponentType<ResourceKey<Conduit<?, ?>>> CONDUIT = DataComponentType.<ResourceKey<Conduit<?, ?>>>builder()
            .persistent(ResourceKey.codec(EnderIORegistries.Keys.CONDUIT))
            .networkSynchronized(ResourceKey.streamCodec(EnderIORegistries.Keys.CONDUIT)).build();

    static {
        DATA_COMPONENT_TYPES.register("capacitor_data", () -> CAPACITOR_DATA);
        DATA_COMPONENT_TYPES.register("item_fluid_content", () -> ITEM_FLUID_CONTENT);
        DATA_COMPONENT_TYPES.register("item_filter", () -> ITEM_FILTER);
        DATA_COMPONENT_TYPES.register("conduit", () -> CONDUIT);
    }

    private EIODataComponents() {
    }
}
