/*
 * Ties a satellite dish block to the quarry tier given at construction. It builds the item tooltip
 * from that tier: a summary line first, then capacitor, Endergy, range, plating, port and
 * controller lines only when Tooltips.details allows them.
 */
package com.zenrerel.content.dish;

import com.enderio.enderio.foundation.block.MachineBlock;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.Tiered;
import com.zenrerel.content.TooltipBlockItem;
import com.zenrerel.content.Tooltips;
import com.zenrerel.init.ModBlockEntities;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A satellite dish of one quarry tier. The block carries the tier and the tooltip and leaves
 * the machine behaviour to the block entity.
 */
public class SatelliteDishBlock extends MachineBlock<SatelliteDishBlockEntity>
        implements Tiered, TooltipBlockItem.HasTooltip {

    private final QuarryTier tier;

    public SatelliteDishBlock(QuarryTier tier, BlockBehaviour.Properties properties) {
        // The block entity type is passed as a supplier, so it is read when needed, not when the
        // block is built.
        super(ModBlockEntities.SATELLITE_DISH::get, properties);
        this.tier = tier;
    }

    @Override
    public QuarryTier getTier() {
        return tier;
    }

    @Override
    public void appendTooltip(ItemStack stack, Item.TooltipContext context, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Tooltips.line("dish"));
        // When details returns false, only the summary line appears.
        if (!Tooltips.details(flag, tooltip)) {
            return;
        }
        tooltip.accept(Tooltips.line("dish.capacitor"));
        // Only mention Endergy capacitors when Endergy is loaded.
        if (EndergyCapacitors.isLoaded()) {
            // Ender dishes get the "dish.endergy" line and all other tiers "dish.no_endergy". This
            // matches EndergyCapacitors.fits, which seats Endergy capacitors only in an Ender
            // dish.
            tooltip.accept(Tooltips.line(tier == QuarryTier.ENDER ? "dish.endergy" : "dish.no_endergy"));
        }
        tooltip.accept(Tooltips.line("dish.range", tier.dishRange()));
        tooltip.accept(Tooltips.line("dish.plating", tier.displayName()));
        tooltip.accept(Tooltips.line("dish.port"));
        tooltip.accept(Tooltips.line("dish.controller", tier.displayName()));
    }
}
