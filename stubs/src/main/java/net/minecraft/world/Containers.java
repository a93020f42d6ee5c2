// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Drops container contents into the world. */
public final class Containers {
    private Containers() {
    }

    /** Drops every stack of the container at the block position. */
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, container.getItem(i));
        }
    }

    /** Spawns the whole stack as item entities at the given point (a full stack at most per entity). */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        // Minecraft splits the stack into small random-sized pieces with random offsets and
        // motion; this stub drops full-stack pieces at exactly the given point, with no motion.
        while (!stack.isEmpty()) {
            ItemStack part = stack.split(stack.getMaxStackSize());
            level.addFreshEntity(new ItemEntity(level, x, y, z, part));
        }
    }
}
