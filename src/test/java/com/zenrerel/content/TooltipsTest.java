/*
 * Checks tooltips by setting the test client's modifier keys and reading the tooltip lines back as
 * plain strings. The tooltip helper sets Shift before the lines are built, and releaseShift clears
 * it after every test so the shared game never starts a test with Shift down. The tests cover
 * three things. They check the short and Shift forms of a block item, and the lines that track the
 * state of the satellite, laser crystal and linker. They also check that the red warning appears
 * on one capacitor id and not on a supported capacitor.
 */
package com.zenrerel.content;

import static org.junit.jupiter.api.Assertions.*;

import com.enderio.enderio.init.EIOItems;
import com.zenrerel.TestGame;
import com.zenrerel.content.demo.DemoCommand;
import com.zenrerel.content.satellite.SatelliteItem;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Item and block tooltips as the client builds them, details only while Shift is held. */
class TooltipsTest {
    /**
     * This is the last line of the short form, so its absence is how the tests tell that the Shift
     * form was built.
     */
    static final String HINT = "Hold Shift for details";

    /** The tooltip the client shows for the stack, Shift held or not. */
    static List<String> tooltip(ItemStack stack, boolean shift) {
        // Shift must be set before the lines are built because the expected text depends on it.
        // The second argument leaves the other modifier released.
        TestGame.GAME.client.setModifierKeys(shift, false);
        // The client's level and player form the context, so lines that read the world, such as
        // the linker's stored source, resolve against the client side.
        return stack.getTooltipLines(Item.TooltipContext.of(TestGame.GAME.client.level), TestGame.GAME.client.player,
                TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    /**
     * This runs even when an assertion fails, so a Shift left down cannot leak into the next test
     * in the shared game.
     */
    @AfterEach
    void releaseShift() {
        TestGame.GAME.client.setModifierKeys(false, false);
    }

    @Test
    void blockTooltipShowsItsDetailsOnlyWithShift() {
        ItemStack controller = new ItemStack(ModItems.ENHANCED_QUARRY_CONTROLLER.get());
        assertEquals(List.of("Enhanced Quarry Controller", "Runs the laser quarry", HINT), tooltip(controller, false));
        List<String> details = tooltip(controller, true);
        assertFalse(details.contains(HINT));
        // A radius r gives 2r + 1 chunks per side, centred on the quarry's own chunk. For example,
        // radius 2 gives a "5 x 5" line.
        int side = QuarryTier.ENHANCED.chunkRadius() * 2 + 1;
        assertTrue(details.contains("Mines within a " + side + " x " + side + " chunk area"), details.toString());
        // The game's own Shift flag opens the details too.
        assertFalse(controller.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL.withShiftDown(true))
                .stream().map(Component::getString).toList().contains(HINT));
    }

    @Test
    void itemTooltipsShowTheirState() {
        ItemStack satellite = DemoCommand.voidSatellite();
        // The capacity is formatted with the root locale and digit grouping, so 16000 becomes
        // "16,000" whatever the machine's default locale is.
        String capacity = String.format(Locale.ROOT, "%,d", SatelliteItem.dewCapacity());
        // The demo satellite is built full, so the stored amount and the capacity print the same
        // number.
        assertTrue(tooltip(satellite, false).contains("Dew of the Void: " + capacity + " / " + capacity + " mB"));

        ItemStack plain = new ItemStack(ModItems.LASER_CRYSTAL.get());
        assertTrue(tooltip(plain, true).contains("Takes Silk Touch, Fortune, Unbreaking and Mending"));
        // A plain crystal has neither an enchantment line nor a wear line.
        assertTrue(tooltip(plain, false).stream().noneMatch(l -> l.startsWith("Enchantments:") || l.startsWith("Worn")));
        ItemStack crystal = DemoCommand.enchanted(TestGame.level(), plain.copy());
        // This sets damage to 95% of the maximum. With a maximum of 1000 the damage is 950 and 50
        // uses are left, which is worn but not yet broken.
        crystal.setDamageValue(crystal.getMaxDamage() * 95 / 100);
        List<String> worn = tooltip(crystal, false);
        assertTrue(worn.stream().anyMatch(l -> l.matches("Enchantments: [0-9.]+x energy cost")), worn.toString());
        assertTrue(worn.contains("Worn: nearly broken"));
        // Max damage minus one leaves a single point. The broken line then replaces the worn line,
        // and the next assertion checks that both are not shown together.
        crystal.setDamageValue(crystal.getMaxDamage() - 1);
        assertTrue(tooltip(crystal, false).contains("Broken: repair it to use it"));
        assertFalse(tooltip(crystal, false).contains("Worn: nearly broken"));

        ItemStack linker = new ItemStack(ModItems.LASER_LINKER.get());
        assertTrue(tooltip(linker, false).contains("Use on two machines to link them; sneak-use to clear"));
        // The dish gets a fixed spot far inside region 4. The player is moved three blocks north
        // of it before the linker is used on it.
        BlockPos dish = new BlockPos(TestGame.region(4).getX() + 900, 100, 120);
        TestGame.moveTo(dish.north(3));
        TestGame.level().setBlockAndUpdate(dish, ModBlocks.SATELLITE_DISH.get().defaultBlockState());
        TestGame.use(dish, linker);
        // Using the linker on the dish stores the dish as the source, and the tooltip prints its
        // coordinates separated by commas.
        assertTrue(tooltip(linker, false).contains("Source: " + dish.getX() + ", " + dish.getY() + ", " + dish.getZ()));
        // The dish is removed so the level is left as it was for later tests.
        TestGame.level().setBlockAndUpdate(dish, Blocks.AIR.defaultBlockState());
    }

    @Test
    void onlyAnUnsupportedEndergyCapacitorGetsTheRedLine() {
        String red = "Not supported by Ender Laser Quarry machines";
        Identifier id = Identifier.fromNamespaceAndPath("enderio_endergy", "totemic_capacitor");
        // The item is registered under the endergy id only when nothing holds that id yet, so the
        // test runs with or without that mod. The red line must then follow the id alone.
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
            Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
        }
        assertTrue(tooltip(new ItemStack(BuiltInRegistries.ITEM.getValue(id)), false).contains(red));
        // The octadic capacitor is a supported one, so it must not get the red line.
        assertFalse(tooltip(new ItemStack(EIOItems.OCTADIC_CAPACITOR.get()), false).contains(red));
    }
}
