/*
 * Defines a shapeless crafting recipe type whose result takes on the components of a tiered input.
 * The codecs read it from data files and send it to clients. matches pairs grid stacks with
 * ingredients by backtracking, and assemble copies the result and overlays the chosen input's
 * component patch. placementInfo is built from the ingredient list on first use and then reused.
 */
package com.zenrerel.content;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A shapeless crafting recipe that upgrades a tiered machine to the next tier. The result keeps
 * every component of the tiered input, so a controller keeps its coolant and XP, and a renamed
 * block its name.
 *
 * <p>Data files use type {@code ender_laser_quarry:tier_upgrade}, with an {@code ingredients} list
 * (item ids, {@code #tags} or lists of them) and a {@code result} item stack.
 */
public class TierUpgradeRecipe implements CraftingRecipe {

    /**
     * The list codec accepts one to nine ingredients, as many as a crafting grid holds; the result
     * uses the strict item-stack codec.
     */
    public static final MapCodec<TierUpgradeRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.listOf(1, 9).fieldOf("ingredients").forGetter(TierUpgradeRecipe::ingredients),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(TierUpgradeRecipe::result)
    ).apply(i, TierUpgradeRecipe::new));

    /**
     * The network form carries the same two fields, in the order the constructor takes them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TierUpgradeRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()), TierUpgradeRecipe::ingredients,
            ItemStack.STREAM_CODEC, TierUpgradeRecipe::result,
            TierUpgradeRecipe::new);

    /**
     * The one serializer; ModRecipes registers this very object, so it needs no registry lookup
     * here.
     */
    public static final RecipeSerializer<TierUpgradeRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public MapCodec<TierUpgradeRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, TierUpgradeRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    };

    private final List<Ingredient> ingredients;
    private final ItemStack result;
    @Nullable
    private PlacementInfo placementInfo;

    public TierUpgradeRecipe(List<Ingredient> ingredients, ItemStack result) {
        // The list is copied, so later changes to the caller's list never reach the recipe or its
        // cached placement info.
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public ItemStack result() {
        return result;
    }

    /**
     * Shapeless: the grid's non-empty stacks must pair off one to one with the ingredients, in any
     * order and any slots.
     */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        // ingredientCount counts the grid's non-empty slots, so a wrong number fails before any
        // pairing. After this check, stacks and ingredients are the same size.
        if (input.ingredientCount() != ingredients.size()) {
            return false;
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : input.items()) {
            if (!stack.isEmpty()) stacks.add(stack);
        }
        // A plain greedy pass could fail here. With ingredients [tag of A or B, A] and stacks [A,
        // B], giving A to the tag leaves B with nothing. pair backs out of that, gives A to the
        // second ingredient, and lets B take the tag.
        return pair(stacks, 0, new boolean[ingredients.size()]);
    }

    /** Tries every free ingredient for the stack at {@code index}, backing out of dead ends. */
    private boolean pair(List<ItemStack> stacks, int index, boolean[] used) {
        // Every stack is paired, and since the counts are equal, every ingredient is used too.
        if (index == stacks.size()) {
            return true;
        }
        for (int i = 0; i < ingredients.size(); i++) {
            if (used[i] || !ingredients.get(i).test(stacks.get(index))) continue;
            used[i] = true;
            if (pair(stacks, index + 1, used)) return true;
            // Frees the ingredient so a later stack can take it after this branch fails.
            used[i] = false;
        }
        return false;
    }

    /** The result, carrying the components of the tiered input it was made from. */
    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // Copied first, because the stored result must stay unchanged across crafts.
        ItemStack out = result.copy();
        ItemStack upgraded = tieredInput(input);
        if (!upgraded.isEmpty()) {
            // The patch holds only the input's changes from its item's defaults, such as a custom
            // name. Each of those changes overrides the same component on the result.
            out.applyComponents(upgraded.getComponentsPatch());
        }
        return out;
    }

    /**
     * The input being upgraded: the tiered stack of the result's own kind (a controller for a
     * controller), else the first tiered stack, else none.
     */
    private ItemStack tieredInput(CraftingInput input) {
        ItemStack first = ItemStack.EMPTY;
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty() || Tiered.of(stack) == null) continue;
            // A tiered stack of the result's kind returns at once; other tiered stacks are only
            // remembered, the first in grid order.
            if (kind(stack) == kind(result)) return stack;
            if (first.isEmpty()) first = stack;
        }
        return first;
    }

    /** The class of the block for a block item, else of the item: what tiers of one machine share. */
    private static Class<?> kind(ItemStack stack) {
        // Comparing classes rather than items lets different tier items count as one kind when
        // their blocks share a class.
        return stack.getItem() instanceof BlockItem block ? block.getBlock().getClass() : stack.getItem().getClass();
    }

    @Override
    public RecipeSerializer<TierUpgradeRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public CraftingBookCategory category() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public PlacementInfo placementInfo() {
        // Built on the first call and then reused; the ingredient list never changes, so the cache
        // cannot go stale.
        if (placementInfo == null) {
            placementInfo = PlacementInfo.create(ingredients);
        }
        return placementInfo;
    }
}
