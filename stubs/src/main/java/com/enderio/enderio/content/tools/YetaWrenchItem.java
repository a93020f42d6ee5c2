// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.content.tools;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.io.SideConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** The Yeta Wrench: used on a configurable block's face it steps that side's I/O mode on. */
public class YetaWrenchItem extends Item {
    public YetaWrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        SideConfig side = level.getCapability(EnderIOCapabilities.SIDE_CONFIG, context.getClickedPos(), context.getClickedFace());
        if (side == null) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            side.cycleMode();
            if (context.getPlayer() != null) {
                context.getPlayer().sendOverlayMessage(Component.translatableWithFallback("message.enderio.io_mode",
                        "I/O mode: %s", side.getMode().name()));
            }
        }
        return InteractionResult.SUCCESS;
    }
}
