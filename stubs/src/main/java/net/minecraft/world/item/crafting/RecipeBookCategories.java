// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.crafting;

/** The recipe book tabs of the crafting grid. */
public final class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_BUILDING_BLOCKS = new RecipeBookCategory("crafting_building_blocks");
    public static final RecipeBookCategory CRAFTING_REDSTONE = new RecipeBookCategory("crafting_redstone");
    public static final RecipeBookCategory CRAFTING_EQUIPMENT = new RecipeBookCategory("crafting_equipment");
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory("crafting_misc");

    private RecipeBookCategories() {
    }
}
