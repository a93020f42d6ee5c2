// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the vanilla dimension types. */
public final class BuiltinDimensionTypes {
    public static final ResourceKey<DimensionType> OVERWORLD = key("overworld");
    public static final ResourceKey<DimensionType> NETHER = key("the_nether");
    public static final ResourceKey<DimensionType> END = key("the_end");

    private static ResourceKey<DimensionType> key(String name) {
        return ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.withDefaultNamespace(name));
    }

    private BuiltinDimensionTypes() {}
}
