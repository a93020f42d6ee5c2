// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.dimension;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** What a dimension is made of: its type and its generator. */
public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
    public static final ResourceKey<LevelStem> OVERWORLD = key("overworld");
    public static final ResourceKey<LevelStem> NETHER = key("the_nether");
    public static final ResourceKey<LevelStem> END = key("the_end");

    private static ResourceKey<LevelStem> key(String name) {
        return ResourceKey.create(Registries.LEVEL_STEM, Identifier.withDefaultNamespace(name));
    }
}
