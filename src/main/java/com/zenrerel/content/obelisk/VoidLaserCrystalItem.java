/*
 * Ender-tier laser crystal item. Its tooltip puts its own summary line first, then the shared
 * state lines from LaserCrystalItem, and adds the ground and tier lines plus the shared details
 * only when Tooltips.details returns true.
 */
package com.zenrerel.content.obelisk;

import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.Tooltips;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** Laser crystal of the ender tier. */
public class VoidLaserCrystalItem extends LaserCrystalItem {
    public VoidLaserCrystalItem(Item.Properties properties) {
        super(QuarryTier.ENDER, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Tooltips.line("void_laser_crystal"));
        addState(stack, tooltip);
        if (Tooltips.details(flag, tooltip)) {
            tooltip.accept(Tooltips.line("void_laser_crystal.ground"));
            tooltip.accept(Tooltips.line("void_laser_crystal.tier"));
            // addDetails comes after this crystal's own two detail lines, so the shared detail
            // text ends the tooltip.
            addDetails(stack, tooltip);
        }
    }
}
