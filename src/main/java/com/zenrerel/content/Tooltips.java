package com.zenrerel.content;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;

/**
 * Shift layering: technical tooltip details stay hidden until {@code Shift} is held or the
 * shared {@link #shiftDown} predicate reports the view as expanded.
 */
public final class Tooltips {
    /** Extra predicate that expands details; can be replaced by client code. */
    public static BooleanSupplier shiftDown = () -> false;

    /**
     * Full item tooltips include a technical-details hint unless the view is already expanded.
     */
    public static boolean details(TooltipFlag flag, Consumer<Component> lines) {
        // Held Shift or the replaceable predicate expands the view. Then no hint is added and true
        // tells the caller to add the details.
        if (flag.hasShiftDown() || shiftDown.getAsBoolean()) {
            return true;
        }
        // Collapsed view: one dark gray hint line with the key word in yellow, and false tells the
        // caller to skip the details.
        lines.accept(Component.translatable("tooltip.ender_laser_quarry.hold_shift",
                Component.translatable("tooltip.ender_laser_quarry.shift").withStyle(ChatFormatting.YELLOW))
                .withStyle(ChatFormatting.DARK_GRAY));
        return false;
    }

    /** One standard tooltip content line. */
    public static Component line(String key, Object... args) {
        // The key gets the mod's tooltip prefix, e.g. "range" becomes
        // "tooltip.ender_laser_quarry.range".
        return Component.translatable("tooltip.ender_laser_quarry." + key, args).withStyle(ChatFormatting.GRAY);
    }

    private Tooltips() {
    }
}
