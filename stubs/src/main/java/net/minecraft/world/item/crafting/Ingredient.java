// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * What a recipe slot accepts: the items of a tag, or a list of items. In data: {@code "#ns:tag"},
 * {@code "ns:item"}, or a list of item ids.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Ingredient ingredient, DynamicOps<T> ops, T prefix) {
            if (ingredient.tag != null) {
                return DataResult.success(ops.createString("#" + ingredient.tag.location()));
            }
            if (ingredient.items.size() == 1) {
                return DataResult.success(ops.createString(id(ingredient.items.getFirst())));
            }
            return DataResult.success(ops.createList(ingredient.items.stream().map(item -> ops.createString(id(item)))));
        }

        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<String> single = ops.getStringValue(input);
            if (single.result().isPresent()) {
                String name = single.getOrThrow();
                if (name.startsWith("#")) {
                    return Identifier.read(name.substring(1))
                            .map(id -> Pair.of(new Ingredient(TagKey.create(Registries.ITEM, id), List.of()), input));
                }
                return item(name).map(item -> Pair.of(new Ingredient(null, List.of(item)), input));
            }
            return ops.getStream(input).flatMap(stream -> {
                List<Item> items = new ArrayList<>();
                for (T element : stream.toList()) {
                    DataResult<Item> item = ops.getStringValue(element).flatMap(Ingredient::item);
                    if (item.error().isPresent()) {
                        return DataResult.error(() -> item.error().get().message());
                    }
                    items.add(item.getOrThrow());
                }
                return items.isEmpty()
                        ? DataResult.error(() -> "Empty ingredient")
                        : DataResult.success(Pair.of(new Ingredient(null, List.copyOf(items)), input));
            });
        }
    };
    /**
     * This stub sends an ingredient through its data codec, while Minecraft encodes the item set
     * with a holder-set stream codec, so the bytes on the wire differ.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    @Nullable
    private final TagKey<Item> tag;
    private final List<Item> items;

    private Ingredient(@Nullable TagKey<Item> tag, List<Item> items) {
        this.tag = tag;
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) {
            list.add(item.asItem());
        }
        return new Ingredient(null, List.copyOf(list));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(tag, List.of());
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return tag != null ? stack.is(tag) : items.contains(stack.getItem());
    }

    private static String id(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    private static DataResult<Item> item(String name) {
        return Identifier.read(name).flatMap(id -> {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            return item == null || item == Items.AIR
                    ? DataResult.error(() -> "Unknown item " + id)
                    : DataResult.success(item);
        });
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof Ingredient that && java.util.Objects.equals(tag, that.tag)
                && items.equals(that.items);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(tag, items);
    }

    @Override
    public String toString() {
        return tag != null ? "Ingredient[#" + tag.location() + "]" : "Ingredient" + items;
    }
}
