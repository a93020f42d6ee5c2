// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

/** The ingredients a recipe book places into the grid. */
public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of());

    private final List<Ingredient> ingredients;

    private PlacementInfo(List<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public static PlacementInfo create(Ingredient ingredient) {
        return new PlacementInfo(List.of(ingredient));
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        return ingredients.isEmpty() ? NOT_PLACEABLE : new PlacementInfo(List.copyOf(ingredients));
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }
}
