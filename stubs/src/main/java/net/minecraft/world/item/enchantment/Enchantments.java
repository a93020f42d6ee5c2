// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

/** Keys of the vanilla enchantments the mod names, and their definitions. */
public final class Enchantments {
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    /**
     * Hands each enchantment to {@code register}; whoever builds the server's registries fills
     * the {@code enchantment} registry with them.
     */
    public static void bootstrap(BiConsumer<ResourceKey<Enchantment>, Enchantment> register) {
        // Minecraft chooses each enchantment's items by an item tag, not by durability and
        // enchantment value as here.
        Predicate<ItemStack> tools = stack -> stack.isDamageableItem() && stack.getItem().getEnchantmentValue() > 0;
        Predicate<ItemStack> durable = ItemStack::isDamageableItem;
        register.accept(SILK_TOUCH, new Enchantment(name("silk_touch", "Silk Touch"), 1, tools, Map.of()));
        register.accept(FORTUNE, new Enchantment(name("fortune", "Fortune"), 3, tools, Map.of()));
        // Unbreaking ignores each point of damage with the chance level / (level + 1).
        register.accept(UNBREAKING, new Enchantment(name("unbreaking", "Unbreaking"), 3, durable,
                Map.of(EnchantmentEffectComponents.ITEM_DAMAGE,
                        new LevelBasedValue.Fraction(LevelBasedValue.perLevel(1, 1), LevelBasedValue.perLevel(2, 1)))));
        // Mending repairs two points of durability per point of experience.
        register.accept(MENDING, new Enchantment(name("mending", "Mending"), 1, durable,
                Map.of(EnchantmentEffectComponents.REPAIR_WITH_XP, LevelBasedValue.constant(2f))));
    }

    private static Component name(String path, String english) {
        return Component.translatableWithFallback("enchantment.minecraft." + path, english);
    }
}
