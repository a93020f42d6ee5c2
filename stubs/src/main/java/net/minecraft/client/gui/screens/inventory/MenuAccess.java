// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen showing a menu. */
public interface MenuAccess<T extends AbstractContainerMenu> {
    T getMenu();
}
