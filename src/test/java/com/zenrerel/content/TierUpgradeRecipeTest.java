/*
 * Runs the tier_upgrade crafting recipes loaded from resources through the server's recipe
 * manager, as the crafting grid does: grid builds the 3x3 input, find looks the recipe up and
 * craft assembles the result. One test checks that an upgraded controller carries its coolant and
 * XP into the crafted item and on into the placed block. The other checks that the right
 * ingredients match in any slots, and that a missing ingredient, a wrong capacitor, an extra item
 * or a lower-tier dish finds no recipe.
 */
package com.zenrerel.content;

import static org.junit.jupiter.api.Assertions.*;

import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOFluids;
import com.enderio.enderio.init.EIOItems;
import com.zenrerel.TestGame;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.init.ModDataComponents;
import com.zenrerel.init.ModItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

import org.junit.jupiter.api.Test;

/** The {@code tier_upgrade} recipes from the resources, crafted as the crafting grid does. */
class TierUpgradeRecipeTest {
    static final ServerLevel LEVEL = TestGame.level();

    /** A 3x3 grid with the stacks at the given slots (slot, stack, slot, stack...). */
    static CraftingInput grid(Object... slotsAndStacks) {
        ItemStack[] items = new ItemStack[9];
        Arrays.fill(items, ItemStack.EMPTY);
        // Arguments come in slot and stack pairs: grid(8, a, 1, b) puts a bottom-right and b
        // top-middle. A wrong type fails the cast, and an odd count runs past the array.
        for (int i = 0; i < slotsAndStacks.length; i += 2) items[(int) slotsAndStacks[i]] = (ItemStack) slotsAndStacks[i + 1];
        // Slots that are not named stay EMPTY.
        return CraftingInput.of(3, 3, List.of(items));
    }

    static Optional<RecipeHolder<net.minecraft.world.item.crafting.CraftingRecipe>> find(CraftingInput input) {
        return TestGame.GAME.server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, LEVEL);
    }

    static ItemStack craft(CraftingInput input) {
        // orElseThrow fails the test when no recipe matches; assemble builds the result with the
        // level's registry access.
        return find(input).orElseThrow().value().assemble(input, LEVEL.registryAccess());
    }

    @Test
    void upgradedControllerKeepsItsCoolantAndXp() {
        ItemStack controller = new ItemStack(ModItems.QUARRY_CONTROLLER.get());
        // The controller item carries 3000 mB of water in the Ender IO fluid component and 700 mB
        // of XP juice in the mod's own component.
        controller.set(EIODataComponents.ITEM_FLUID_CONTENT, SimpleFluidContent.copyOf(new FluidStack(Fluids.WATER, 3_000)));
        controller.set(ModDataComponents.XP_FLUID.get(), SimpleFluidContent.copyOf(new FluidStack(EIOFluids.XP_JUICE.get(), 700)));
        CraftingInput input = grid(8, new ItemStack(ModItems.LASER_EMITTER.get()), 1, controller,
                4, new ItemStack(EIOItems.DOUBLE_LAYER_CAPACITOR.get()));
        ItemStack crafted = craft(input);
        assertSame(ModItems.ENHANCED_QUARRY_CONTROLLER.get(), crafted.getItem());
        // The crafted item keeps the water amount from the controller it was made from.
        assertEquals(3_000, crafted.get(EIODataComponents.ITEM_FLUID_CONTENT).getAmount());

        // Placed, the enhanced controller holds the coolant and XP of the one it was made from.
        BlockPos pos = new BlockPos(TestGame.region(4).getX() + 800, 100, 80);
        TestGame.moveTo(pos.north(3));
        // Stone underneath and air at pos, so that using the item on the stone places the
        // controller at pos.
        LEVEL.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        TestGame.use(pos.below(), crafted);
        QuarryControllerBlockEntity placed = (QuarryControllerBlockEntity) LEVEL.getBlockEntity(pos);
        assertEquals(QuarryTier.ENHANCED, placed.getTier());
        assertEquals(3_000, placed.getCoolantTank().getFluidAmount());
        assertEquals(700, placed.getXpTank().getFluidAmount());
    }

    @Test
    void onlyTheExactIngredientsInAnyOrderMatch() {
        ItemStack dish = new ItemStack(ModItems.ENHANCED_SATELLITE_DISH.get());
        ItemStack octadic = new ItemStack(EIOItems.OCTADIC_CAPACITOR.get());
        ItemStack parabolic = new ItemStack(ModItems.PARABOLIC_DISH.get());
        // The same three ingredients in two different slot layouts both craft the Ender dish.
        assertSame(ModItems.ENDER_SATELLITE_DISH.get(), craft(grid(0, parabolic, 5, dish, 7, octadic)).getItem());
        assertSame(ModItems.ENDER_SATELLITE_DISH.get(), craft(grid(0, dish, 1, octadic, 2, parabolic)).getItem());
        List<CraftingInput> wrong = new ArrayList<>(List.of(
                grid(0, dish, 1, octadic),
                grid(0, dish, 1, new ItemStack(EIOItems.BASIC_CAPACITOR.get()), 2, parabolic),
                grid(0, dish, 1, octadic, 2, parabolic, 3, parabolic.copy()),
                grid(0, new ItemStack(ModItems.SATELLITE_DISH.get()), 1, octadic, 2, parabolic)));
        // The message prints the input's items, so a failure shows which grid found a recipe.
        for (CraftingInput input : wrong) assertTrue(find(input).isEmpty(), input.items().toString());
    }
}
