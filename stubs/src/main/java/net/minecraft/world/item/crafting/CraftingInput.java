// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A crafting grid's items, row by row. */
public final class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());

    private final int width;
    private final int height;
    private final List<ItemStack> items;
    private final int ingredientCount;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
        this.ingredientCount = (int) items.stream().filter(stack -> !stack.isEmpty()).count();
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        // Unlike Minecraft, whose CraftingInput.of first trims empty outer rows and columns, this
        // stub keeps the grid as given.
        return width == 0 || height == 0 ? EMPTY : new CraftingInput(width, height, List.copyOf(items));
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return ingredientCount == 0;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<ItemStack> items() {
        return items;
    }

    public int ingredientCount() {
        return ingredientCount;
    }
}
