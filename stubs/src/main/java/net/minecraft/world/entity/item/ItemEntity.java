// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack lying in the world. */
public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        setDimensions(0.25f, 0.25f, 0.2125f);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    @Override
    public void tick() {
        super.tick();
        // A tick only counts the pickup delay down and removes emptied items; unlike Minecraft,
        // the item never falls, merges with nearby stacks or despawns with age.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (item.isEmpty()) {
            discard();
        }
    }

    @Override
    public Component getName() {
        return item.getHoverName();
    }
}
