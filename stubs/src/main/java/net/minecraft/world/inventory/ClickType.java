// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.inventory;

/** How a player clicked a slot. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
