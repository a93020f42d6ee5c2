/*
 * Registers the serializer for the tier-upgrade crafting recipe.
 */
package com.zenrerel.init;

import com.zenrerel.content.TierUpgradeRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Recipe serializers.
 */
public final class ModRecipes {

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "ender_laser_quarry");

    /**
     * The supplier returns the shared static SERIALIZER rather than creating one, so the
     * registered object is that same instance; recipe files refer to it by tier_upgrade in the mod
     * namespace.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<TierUpgradeRecipe>> TIER_UPGRADE =
            SERIALIZERS.register("tier_upgrade", () -> TierUpgradeRecipe.SERIALIZER);

    private ModRecipes() {}
}
