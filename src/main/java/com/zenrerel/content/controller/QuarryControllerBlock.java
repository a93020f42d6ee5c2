/*
 * A tiered machine block for the quarry controller that stores its QuarryTier, passes the
 * controller block entity's comparator signal to redstone, and builds its item tooltip from the
 * tier's numbers. The tier is fixed at construction and read by getTier and the tooltip alike.
 */
package com.zenrerel.content.controller;

import com.enderio.enderio.foundation.block.MachineBlock;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.Tiered;
import com.zenrerel.content.TooltipBlockItem;
import com.zenrerel.content.Tooltips;
import com.zenrerel.init.ModBlockEntities;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class QuarryControllerBlock extends MachineBlock<QuarryControllerBlockEntity>
        implements Tiered, TooltipBlockItem.HasTooltip {

    private final QuarryTier tier;

    public QuarryControllerBlock(QuarryTier tier, BlockBehaviour.Properties properties) {
        // The block entity type is handed over as a supplier method reference, not as an already
        // fetched value.
        super(ModBlockEntities.QUARRY_CONTROLLER::get, properties);
        this.tier = tier;
    }

    @Override
    public QuarryTier getTier() {
        return tier;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // Falls back to 0 when no controller block entity sits at the position, so comparators
        // read an empty signal.
        return level.getBlockEntity(pos) instanceof QuarryControllerBlockEntity controller
                ? controller.getComparatorSignal() : 0;
    }

    @Override
    public void appendTooltip(ItemStack stack, Item.TooltipContext context, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Tooltips.line("controller"));
        // The lines below are added only when Tooltips.details returns true.
        if (!Tooltips.details(flag, tooltip)) return;
        // Square side length in chunks: a chunk radius of 2 gives 2 * 2 + 1 = 5, shown as a 5 by 5
        // area.
        int side = tier.chunkRadius() * 2 + 1;
        tooltip.accept(Tooltips.line("controller.stats", tier.maxChunks(), tier.maxDishes()));
        tooltip.accept(Tooltips.line("controller.area", side, side));
        tooltip.accept(Tooltips.line("controller.link_range", tier.linkRange()));
        tooltip.accept(Tooltips.line("controller.plating", tier.displayName()));
        tooltip.accept(Tooltips.line("controller.satellite", tier.displayName()));
    }
}
