// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A fixed number of item slots. */
public interface Container {
    int DEFAULT_DISTANCE_BUFFER = 4;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    boolean stillValid(Player player);

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    void clearContent();

    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player) {
        return stillValidBlockEntity(blockEntity, player, DEFAULT_DISTANCE_BUFFER);
    }

    /** Valid while the block entity is still in its level and the player is within reach of it. */
    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player, float distance) {
        var level = blockEntity.getLevel();
        var pos = blockEntity.getBlockPos();
        if (level == null || level.getBlockEntity(pos) != blockEntity) {
            return false;
        }
        // Minecraft measures from the player's eye to the nearest point of the block and takes the
        // reach from the player's attributes; this stub uses a fixed 4.5, the block centre, and
        // the feet for x and z.
        double reach = 4.5 + distance;
        double dx = player.getX() - (pos.getX() + 0.5);
        double dy = player.getEyeY() - (pos.getY() + 0.5);
        double dz = player.getZ() - (pos.getZ() + 0.5);
        return dx * dx + dy * dy + dz * dz <= reach * reach;
    }
}
