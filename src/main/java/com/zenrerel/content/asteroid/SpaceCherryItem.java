/*
 * Defines a food item whose food and rarity settings live in properties(), which is meant to be
 * passed to the constructor at registration; the constructor itself adds nothing.
 */
package com.zenrerel.content.asteroid;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * The space cherry: a rare fruit that void mining brings back from asteroids of a cherry biome
 * (see {@link SpaceCherries}). It stacks like any fruit and can always be eaten.
 */
public class SpaceCherryItem extends Item {

    /** A little more filling than an apple, and edible on a full stomach. */
    private static final FoodProperties FOOD = new FoodProperties.Builder()
            .nutrition(4)
            .saturationModifier(0.6f)
            .alwaysEdible()
            .build();

    public SpaceCherryItem(Item.Properties properties) {
        super(properties);
    }

    /** The cherry's item properties: a stackable uncommon food. */
    public static Item.Properties properties() {
        // Returns a fresh Properties on each call, so a caller can add settings to it without
        // affecting any other item.
        return new Item.Properties().food(FOOD).rarity(Rarity.UNCOMMON);
    }
}
