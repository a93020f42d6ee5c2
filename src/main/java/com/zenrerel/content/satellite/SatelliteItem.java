package com.zenrerel.content.satellite;

import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.Tiered;
import com.zenrerel.content.Tooltips;
import com.zenrerel.init.ModDataComponents;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jetbrains.annotations.Nullable;

/** A satellite item of a given tier, optionally the void satellite. */
public class SatelliteItem extends Item implements Tiered {

    private final QuarryTier tier;
    private final boolean voidSatellite;
    /**
     * Locale.ROOT keeps the grouping the same whatever the default locale is, so 16000 always
     * shows as "16,000".
     */
    private static final NumberFormat DEW_FORMAT = NumberFormat.getIntegerInstance(Locale.ROOT);

    public SatelliteItem(QuarryTier tier, boolean voidSatellite, Properties properties) {
        super(properties);
        this.tier = tier;
        this.voidSatellite = voidSatellite;
    }

    /** A non-void satellite of the given tier. */
    public SatelliteItem(QuarryTier tier, Properties properties) {
        this(tier, false, properties);
    }

    @Override
    public QuarryTier getTier() {
        return tier;
    }

    /** Whether this is the void satellite. */
    public boolean isVoid() {
        return voidSatellite;
    }

    /** Fuel needed to launch this satellite. */
    public int launchFuel() {
        // The void satellite reads its fuel from config on every call, so a config change applies
        // without new items; other satellites take it from their tier.
        return voidSatellite ? QuarryConfig.VOID_SATELLITE_LAUNCH_FUEL.get() : tier.launchFuel();
    }

    /** Fuel needed to bring this satellite back. */
    public int returnFuel() {
        return voidSatellite ? QuarryConfig.VOID_SATELLITE_RETURN_FUEL.get() : tier.returnFuel();
    }

    /** Transfer range of the tier; always 0 for the void satellite. */
    public int transferRange() {
        return voidSatellite ? 0 : tier.transferRange();
    }

    /** The satellite's tier, or null for any non-satellite stack. */
    @Nullable
    public static QuarryTier tierOf(ItemStack stack) {
        return stack.getItem() instanceof SatelliteItem satellite ? satellite.tier : null;
    }

    /** Whether the stack holds the void satellite. */
    public static boolean isVoid(ItemStack stack) {
        return stack.getItem() instanceof SatelliteItem satellite && satellite.voidSatellite;
    }

    /** The dew stored on the stack, in mB. */
    public static int getDew(ItemStack stack) {
        // A stack without the component reads as 0 dew. setDew removes the component at zero, so
        // an emptied satellite carries no dew data.
        return stack.getOrDefault(ModDataComponents.SATELLITE_DEW.get(), 0);
    }

    /** Sets the stored dew, clamped to {@link #dewCapacity()}; a non-positive amount removes the component. */
    public static void setDew(ItemStack stack, int mb) {
        if (mb <= 0) {
            stack.remove(ModDataComponents.SATELLITE_DEW.get());
        } else {
            // Clamped against the capacity at the time of the call: with a capacity of 8000, 9000
            // stores 8000. Lowering the capacity later does not shrink dew already stored until
            // the next set.
            stack.set(ModDataComponents.SATELLITE_DEW.get(), Math.min(mb, dewCapacity()));
        }
    }

    /** Dew capacity, in mB. */
    public static int dewCapacity() {
        return QuarryConfig.VOID_SATELLITE_DEW_TANK.get();
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        if (voidSatellite) {
            tooltip.accept(Tooltips.line("void_satellite"));
            tooltip.accept(Component.translatable("tooltip.ender_laser_quarry.void_satellite.dew",
                    DEW_FORMAT.format(getDew(stack)), DEW_FORMAT.format(dewCapacity()))
                    .withStyle(ChatFormatting.DARK_AQUA));
        } else {
            tooltip.accept(Tooltips.line("satellite"));
        }
        // Everything below appears only when Tooltips.details returns true.
        if (!Tooltips.details(flag, tooltip)) return;
        if (voidSatellite) {
            tooltip.accept(Tooltips.line("void_satellite.scan"));
            tooltip.accept(Tooltips.line("void_satellite.no_ground"));
            tooltip.accept(Tooltips.line("void_satellite.needs"));
        } else {
            // Width in chunks, counting the centre chunk: a chunk radius of 2 gives a 5 by 5 area.
            int across = tier.chunkRadius() * 2 + 1;
            tooltip.accept(Tooltips.line("satellite.area", across, across));
            tooltip.accept(Tooltips.line("satellite.controller", tier.displayName()));
        }
        tooltip.accept(Tooltips.line("satellite.launch"));
    }
}
