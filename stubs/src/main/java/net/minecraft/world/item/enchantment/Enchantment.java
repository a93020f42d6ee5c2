// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * An enchantment, an entry of the {@code enchantment} data registry: its name, its highest
 * level, the items it applies to and its effects.
 */
public final class Enchantment {
    /** A reference to an entry of the enchantment registry, by id. */
    public static final Codec<Holder<Enchantment>> CODEC = RegistryFixedCodec.create(Registries.ENCHANTMENT);

    private final Component description;
    private final int maxLevel;
    private final Predicate<ItemStack> supportedItems;
    private final Map<DataComponentType<?>, Object> effects;

    public Enchantment(Component description, int maxLevel, Predicate<ItemStack> supportedItems,
            Map<DataComponentType<?>, Object> effects) {
        this.description = description;
        this.maxLevel = maxLevel;
        this.supportedItems = supportedItems;
        this.effects = Map.copyOf(effects);
    }

    public Component description() {
        return description;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return supportedItems.test(stack);
    }

    /** The value of one of the enchantment's effects, or null when it has none of that kind. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getEffect(DataComponentType<T> type) {
        return (T) effects.get(type);
    }

    public boolean hasEffect(DataComponentType<?> type) {
        return effects.containsKey(type);
    }

    /** The name with its level in roman numerals (left out for single-level enchantments). */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        // Every name is gray in this stub; Minecraft colors curses red.
        MutableComponent name = enchantment.value().description().copy().withStyle(ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            // The roman-numeral fallback belongs to this stub; Minecraft uses a plain translatable
            // key, which shows the key itself for a level its language file lacks.
            name.append(" ").append(Component.translatableWithFallback("enchantment.level." + level, roman(level)));
        }
        return name;
    }

    private static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> Integer.toString(level);
        };
    }
}
