// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with hands that can use items. */
public abstract class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Whether item use never uses anything up (creative players). */
    public boolean hasInfiniteMaterials() {
        return false;
    }

    /** Starts using (holding right-click with) the item in this hand. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            usedHand = hand;
            useItemRemaining = stack.getUseDuration(this);
        }
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    @Override
    public void tick() {
        super.tick();
        if (isUsingItem()) {
            // Use ends when the item leaves the hand or its time runs out.
            if (getItemInHand(usedHand) != useItem || --useItemRemaining <= 0) {
                // Running out of time only stops the use; Minecraft would first finish using the
                // item (eating, drinking), and it also calls the item on every tick of use, which
                // never happens here.
                stopUsingItem();
            }
        }
    }
}
