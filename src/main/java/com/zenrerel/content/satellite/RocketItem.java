/*
 * Gives the rocket its own item class, with no behaviour beyond a plain item built from the given
 * properties.
 */
package com.zenrerel.content.satellite;

import net.minecraft.world.item.Item;

/**
 * The rocket a launch pad flies: it goes in the pad's rocket slot, carries the satellite up and
 * comes back down after each mission.
 */
public class RocketItem extends Item {

    public RocketItem(Item.Properties properties) {
        super(properties);
    }
}
