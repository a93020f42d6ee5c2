// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/** The game's biome tags the mod names; their members come from tag data. */
public final class BiomeTags {
    /**
     * Only these biome tags are declared here. Minecraft's class declares many more.
     */
    public static final TagKey<Biome> IS_NETHER = create("is_nether");
    public static final TagKey<Biome> IS_END = create("is_end");
    public static final TagKey<Biome> IS_RIVER = create("is_river");
    public static final TagKey<Biome> IS_TAIGA = create("is_taiga");
    public static final TagKey<Biome> IS_OCEAN = create("is_ocean");
    public static final TagKey<Biome> IS_JUNGLE = create("is_jungle");
    public static final TagKey<Biome> IS_FOREST = create("is_forest");
    public static final TagKey<Biome> IS_BADLANDS = create("is_badlands");

    private BiomeTags() {
    }

    private static TagKey<Biome> create(String name) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }
}
