// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.crafting;

/** A recipe of the crafting grid. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    @Override
    RecipeSerializer<? extends CraftingRecipe> getSerializer();

    CraftingBookCategory category();
}
