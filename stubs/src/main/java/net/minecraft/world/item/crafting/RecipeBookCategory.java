// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.crafting;

/** A tab of the recipe book. */
public final class RecipeBookCategory {
    private final String name;

    public RecipeBookCategory(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
