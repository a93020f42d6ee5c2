// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * A kind of item. Its properties (stack size, durability, rarity, enchantability, repair items)
 * are kept on the item; its default data components are what a fresh stack of it reads.
 */
public class Item implements ItemLike {
    /** The item form of each block (filled as block items are made). */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final int enchantmentValue;
    private final Map<DataComponentType<?>, Object> components;
    @Nullable
    private final ResourceKey<Item> id;
    private final boolean blockDescriptionPrefix;
    @Nullable
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.enchantmentValue = properties.enchantmentValue;
        this.id = properties.id;
        this.blockDescriptionPrefix = properties.blockDescriptionPrefix;
        // Only ENCHANTMENTS and, for damageable items, DAMAGE become defaults here; Minecraft also
        // keeps stack size, max damage, rarity, enchantability and repair items as default
        // components, which this stub holds in fields.
        Map<DataComponentType<?>, Object> defaults = new LinkedHashMap<>();
        defaults.put(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (maxDamage > 0) {
            defaults.put(DataComponents.DAMAGE, 0);
        }
        defaults.putAll(properties.components);
        this.components = defaults;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The value a fresh stack has for this component, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    <T> T defaultComponent(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    /** The item's default data components. */
    public DataComponentMap components() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        components.forEach((type, value) -> ItemStack.putUnchecked(builder, type, value));
        return builder.build();
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public int getEnchantmentValue() {
        return enchantmentValue;
    }

    /** "item.ns.path", or "block.ns.path" for a block item named after its block. */
    public String getDescriptionId() {
        if (descriptionId == null) {
            // With no id set, this stub falls back to the registry key; Minecraft's item
            // properties require an id and fail without one.
            Identifier key = id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
            descriptionId = (blockDescriptionPrefix ? "block." : "item.") + key.getNamespace() + "."
                    + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return getName();
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /** The enchantment glint. */
    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Always PASS here; Minecraft's base use starts eating a consumable item or equips an
        // equippable one.
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** NeoForge: runs before the clicked block's own use; anything but PASS ends the click. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** How many ticks the item can be used (held) for; 0 for items that are not used over time. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Always 0 here; Minecraft reads the duration from the stack's consumable component.
        return 0;
    }

    /** NeoForge: whether the enchantment is offered for this item at an enchanting table. */
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        return supportsEnchantment(stack, enchantment);
    }

    /** NeoForge: whether the enchantment may be applied to this item. */
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return enchantment.value().isSupportedItem(stack);
    }

    @Override
    public String toString() {
        return id != null ? id.identifier().toString() : String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** Context for building tooltips: the registries and the tick rate. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
            @Override
            public HolderLookup.Provider registries() {
                return null;
            }
        };

        @Nullable
        HolderLookup.Provider registries();

        static TooltipContext of(@Nullable HolderLookup.Provider registries) {
            return new TooltipContext() {
                @Override
                public HolderLookup.Provider registries() {
                    return registries;
                }
            };
        }

        static TooltipContext of(@Nullable Level level) {
            return level == null ? EMPTY : of((HolderLookup.Provider) level.registryAccess());
        }
    }

    /** The settings an item is made with. */
    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private Rarity rarity = Rarity.COMMON;
        private int enchantmentValue;
        @Nullable
        private TagKey<Item> repairItems;
        @Nullable
        private ResourceKey<Item> id;
        private boolean blockDescriptionPrefix;
        @Nullable
        private FoodProperties food;
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        /** Makes the item a food. */
        public Properties food(FoodProperties food) {
            // The food is only stored here and never becomes a component; Minecraft sets the food
            // and consumable components from it.
            this.food = food;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            // Minecraft rejects a stack size above 1 on an item with durability when the item is
            // built; this stub does not check.
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** Gives the item durability, which also makes it unstackable. */
        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties enchantable(int enchantmentValue) {
            this.enchantmentValue = enchantmentValue;
            return this;
        }

        public Properties repairable(TagKey<Item> repairItems) {
            // Kept but never read here; Minecraft sets the repairable component from it.
            this.repairItems = repairItems;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /** The item takes its block's translation key ("block.ns.path"). */
        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        /** A default component of the item's stacks. */
        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
