// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;

/**
 * The kinds of effect an enchantment can have. In the stand-in each effect is one
 * {@link LevelBasedValue}: for {@link #ITEM_DAMAGE} the chance that a point of damage is
 * ignored, for {@link #REPAIR_WITH_XP} the durability repaired per point of experience.
 */
public final class EnchantmentEffectComponents {
    public static final DataComponentType<LevelBasedValue> ITEM_DAMAGE = effect();
    public static final DataComponentType<LevelBasedValue> REPAIR_WITH_XP = effect();

    private EnchantmentEffectComponents() {
    }

    /** An effect kind; enchantments are made in code, so it is not saved, only synced. */
    private static DataComponentType<LevelBasedValue> effect() {
        return DataComponentType.<LevelBasedValue>builder().networkSynchronized(LevelBasedValue.STREAM_CODEC).build();
    }
}
