// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/**
 * Posted on the game bus after an item's tooltip lines were built; listeners may change the list.
 * The player is null when no player is about (for example while the game starts).
 */
public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final @Nullable Player player;
    private final List<Component> toolTip;

    /**
     * The flags and context are dropped. NeoForge's event returns them from getFlags and
     * getContext.
     */
    public ItemTooltipEvent(ItemStack itemStack, @Nullable Player player, List<Component> list, TooltipFlag flags,
                            Item.TooltipContext context) {
        this.itemStack = itemStack;
        this.player = player;
        this.toolTip = list;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public @Nullable Player getEntity() {
        return player;
    }

    /** The tooltip lines, first the name; changeable. */
    public List<Component> getToolTip() {
        return toolTip;
    }
}
