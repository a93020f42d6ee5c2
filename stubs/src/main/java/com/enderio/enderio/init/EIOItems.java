// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.init;

import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.api.filter.ItemFilterData;
import com.enderio.enderio.content.conduits.ConduitBlockItem;
import com.enderio.enderio.content.tools.YetaWrenchItem;

import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** EnderIO's items that this mod's world uses. */
public final class EIOItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("enderio");

    public static final DeferredItem<Item> BASIC_CAPACITOR = capacitor("basic_capacitor", 1f);
    public static final DeferredItem<Item> DOUBLE_LAYER_CAPACITOR = capacitor("double_layer_capacitor", 2f);
    public static final DeferredItem<Item> OCTADIC_CAPACITOR = capacitor("octadic_capacitor", 3f);

    /** Endergy, EnderIO's addon, registers its capacitors under its own namespace. */
    public static final DeferredRegister.Items ENDERGY_ITEMS = DeferredRegister.createItems("enderio_endergy");
    public static final DeferredItem<Item> VIVID_CAPACITOR = ENDERGY_ITEMS.registerItem("vivid_capacitor", Item::new,
            () -> new Item.Properties().component(EIODataComponents.CAPACITOR_DATA, new CapacitorData(4f, Map.of())));

    public static final DeferredItem<YetaWrenchItem> YETA_WRENCH =
            ITEMS.registerItem("yeta_wrench", YetaWrenchItem::new, () -> new Item.Properties().stacksTo(1));

    /** A filter item; its entries are set in its ITEM_FILTER data. */
    public static final DeferredItem<Item> BASIC_ITEM_FILTER = ITEMS.registerItem("basic_item_filter", Item::new,
            () -> new Item.Properties().stacksTo(1).component(EIODataComponents.ITEM_FILTER, ItemFilterData.EMPTY));

    public static final DeferredItem<ConduitBlockItem> CONDUIT = ITEMS.registerItem("conduit",
            props -> new ConduitBlockItem(EIOBlocks.CONDUIT_BUNDLE.get(), props), Item.Properties::new);

    public static final DeferredItem<BlockItem> PRESSURIZED_FLUID_TANK = ITEMS.registerItem("pressurized_fluid_tank",
            props -> new BlockItem(EIOBlocks.PRESSURIZED_FLUID_TANK.get(), props), Item.Properties::new);

    private static DeferredItem<Item> capacitor(String name, float level) {
        return ITEMS.registerItem(name, Item::new,
                () -> new Item.Properties().component(EIODataComponents.CAPACITOR_DATA, new CapacitorData(level, Map.of())));
    }

    private EIOItems() {
    }
}
