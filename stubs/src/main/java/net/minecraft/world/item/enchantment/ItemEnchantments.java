// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The enchantments on a stack with their levels (an immutable value). */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    /** A map of enchantment id to level. */
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(Enchantment.CODEC, Codec.intRange(1, 255))
            .xmap(ItemEnchantments::fromMap, ItemEnchantments::toMap);
    /**
     * Sends the enchantments by running the data codec over the buffer with registry access,
     * whereas Minecraft writes each enchantment holder and its level as a variable-length int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments) {
        this.enchantments = enchantments;
    }

    private static ItemEnchantments fromMap(Map<Holder<Enchantment>, Integer> map) {
        Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels = new Object2IntLinkedOpenHashMap<>();
        map.forEach(levels::put);
        return levels.isEmpty() ? EMPTY : new ItemEnchantments(levels);
    }

    private Map<Holder<Enchantment>, Integer> toMap() {
        return new LinkedHashMap<>(enchantments);
    }

    public Set<Holder<Enchantment>> keySet() {
        return java.util.Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return Object2IntMaps.unmodifiable(enchantments).object2IntEntrySet();
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof ItemEnchantments that && enchantments.equals(that.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + enchantments;
    }

    /** A changeable copy. */
    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

        public Mutable(ItemEnchantments enchantments) {
            this.enchantments = new Object2IntLinkedOpenHashMap<>(enchantments.enchantments);
        }

        /** Sets the level; 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                enchantments.removeInt(enchantment);
            } else {
                enchantments.put(enchantment, Math.min(level, 255));
            }
        }

        /** Raises the level to at least {@code level}. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                enchantments.put(enchantment, Math.min(Math.max(enchantments.getInt(enchantment), level), 255));
            }
        }

        public void removeIf(Predicate<Holder<Enchantment>> predicate) {
            enchantments.keySet().removeIf(predicate);
        }

        public Set<Holder<Enchantment>> keySet() {
            return enchantments.keySet();
        }

        public ItemEnchantments toImmutable() {
            return enchantments.isEmpty() ? EMPTY : new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments));
        }
    }
}
