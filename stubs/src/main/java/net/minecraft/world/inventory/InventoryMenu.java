// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The menu a player has open when no other is: the main inventory, hotbar and offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    /**
     * These indices start at 0 because this stub has no crafting or armour slots; Minecraft's
     * InventoryMenu puts the main inventory at 9 to 36 and the hotbar at 36 to 45.
     */
    public static final int INV_SLOT_START = 0;
    public static final int INV_SLOT_END = 27;
    public static final int USE_ROW_SLOT_START = 27;
    public static final int USE_ROW_SLOT_END = 36;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < INV_SLOT_END
                ? moveItemStackTo(stack, USE_ROW_SLOT_START, USE_ROW_SLOT_END, false)
                : moveItemStackTo(stack, INV_SLOT_START, INV_SLOT_END, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
