// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Where a server menu sends its changes (the player's connection). */
public interface ContainerSynchronizer {
    void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried);

    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
}
