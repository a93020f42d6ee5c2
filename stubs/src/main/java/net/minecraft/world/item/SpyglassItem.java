// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A spyglass: using it starts looking through it (the player is then scoping). */
public class SpyglassItem extends Item {
    public static final int USE_DURATION = 1200;

    public SpyglassItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Vanilla also plays the spyglass sound and awards the use stat here.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }
}
