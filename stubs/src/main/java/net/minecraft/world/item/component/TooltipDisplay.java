// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.component;

import java.util.LinkedHashSet;
import java.util.SequencedSet;

import net.minecraft.core.component.DataComponentType;

/** Which parts of an item's tooltip are hidden. */
public record TooltipDisplay(boolean hideTooltip, SequencedSet<DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, new LinkedHashSet<>());

    /** Whether the tooltip shows the given component's lines. */
    public boolean shows(DataComponentType<?> component) {
        return !hideTooltip && !hiddenComponents.contains(component);
    }
}
