/*
 * Gives every block item a hook through which its block adds tooltip lines. appendHoverText writes
 * the standard lines, then passes the stack, context, line sink and flag on to the block, but only
 * when the block implements HasTooltip.
 */
package com.zenrerel.content;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * The item form of every block of the mod. Its tooltip is written by the block itself when the
 * block has one, so the text lives beside the behaviour it describes.
 */
public class TooltipBlockItem extends BlockItem {

    /** A block that describes itself in its item's tooltip. */
    public interface HasTooltip {
        void appendTooltip(ItemStack stack, Item.TooltipContext context, Consumer<Component> tooltip, TooltipFlag flag);
    }

    public TooltipBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // The standard lines come first, so the block's own lines always follow them.
        super.appendHoverText(stack, context, display, tooltip, flag);
        // Blocks without a tooltip of their own add nothing.
        if (getBlock() instanceof HasTooltip described) {
            described.appendTooltip(stack, context, tooltip, flag);
        }
    }
}
