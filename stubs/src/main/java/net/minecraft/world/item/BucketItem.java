// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

/** A bucket holding one bucket of a fluid (or none: the empty bucket). */
public class BucketItem extends Item {
    public final Fluid content;

    /**
     * Use does nothing here (PASS), unlike Minecraft's bucket.
     */
    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }
}
