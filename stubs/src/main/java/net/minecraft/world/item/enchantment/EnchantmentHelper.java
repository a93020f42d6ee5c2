// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** Applies the effects of a stack's enchantments. */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** Whether any enchantment on the stack has an effect of this kind. */
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        for (Holder<Enchantment> enchantment : stack.getEnchantments().keySet()) {
            if (enchantment.value().hasEffect(effect)) {
                return true;
            }
        }
        return false;
    }

    /** The damage left of {@code damage} after the item-damage effects (Unbreaking) ignored some points. */
    public static int processDurabilityChange(ServerLevel level, ItemStack stack, int damage) {
        int left = damage;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : stack.getEnchantments().entrySet()) {
            LevelBasedValue chance = entry.getKey().value().getEffect(EnchantmentEffectComponents.ITEM_DAMAGE);
            if (chance == null) {
                continue;
            }
            float ignore = chance.calculate(entry.getIntValue());
            int kept = 0;
            for (int i = 0; i < left; i++) {
                if (level.getRandom().nextFloat() >= ignore) {
                    kept++;
                }
            }
            left = kept;
        }
        return Math.max(0, left);
    }

    /** The durability that {@code xp} points of experience repair (Mending multiplies them). */
    public static int modifyDurabilityToRepairFromXp(ServerLevel level, ItemStack stack, int xp) {
        float durability = xp;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : stack.getEnchantments().entrySet()) {
            LevelBasedValue factor = entry.getKey().value().getEffect(EnchantmentEffectComponents.REPAIR_WITH_XP);
            if (factor != null) {
                durability *= factor.calculate(entry.getIntValue());
            }
        }
        return Math.max(0, (int) durability);
    }
}
