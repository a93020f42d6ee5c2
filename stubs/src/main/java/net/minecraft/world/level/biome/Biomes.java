// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the vanilla biomes this stand-in registers, with their climates. */
public final class Biomes {
    /**
     * Minecraft's Biomes class holds only keys; climates, colours and dimension lists come from
     * biome data, not from this table.
     */
    private static final Map<ResourceKey<Biome>, Biome> VALUES = new LinkedHashMap<>();
    public static final List<ResourceKey<Biome>> OVERWORLD = new ArrayList<>();
    public static final List<ResourceKey<Biome>> NETHER = new ArrayList<>();
    public static final List<ResourceKey<Biome>> END = new ArrayList<>();

    public static final ResourceKey<Biome> THE_VOID = register("the_void", null, 0.5f, false, 0x3F76E4, 0x71A74D);
    public static final ResourceKey<Biome> PLAINS = register("plains", OVERWORLD, 0.8f, true, 0x3F76E4, 0x77AB2F);
    public static final ResourceKey<Biome> FOREST = register("forest", OVERWORLD, 0.7f, true, 0x3F76E4, 0x59AE30);
    public static final ResourceKey<Biome> BIRCH_FOREST = register("birch_forest", OVERWORLD, 0.6f, true, 0x3F76E4, 0x6BA941);
    public static final ResourceKey<Biome> DARK_FOREST = register("dark_forest", OVERWORLD, 0.7f, true, 0x3F76E4, 0x59AE30);
    public static final ResourceKey<Biome> TAIGA = register("taiga", OVERWORLD, 0.25f, true, 0x3F76E4, 0x68A464);
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", OVERWORLD, 0.0f, true, 0x3F76E4, 0x60A17B);
    public static final ResourceKey<Biome> DESERT = register("desert", OVERWORLD, 2.0f, false, 0x3F76E4, 0xAEA42A);
    public static final ResourceKey<Biome> SAVANNA = register("savanna", OVERWORLD, 2.0f, false, 0x3F76E4, 0xAEA42A);
    public static final ResourceKey<Biome> BADLANDS = register("badlands", OVERWORLD, 2.0f, false, 0x3F76E4, 0x9E814D);
    public static final ResourceKey<Biome> JUNGLE = register("jungle", OVERWORLD, 0.95f, true, 0x3F76E4, 0x30BB0B);
    public static final ResourceKey<Biome> SWAMP = register("swamp", OVERWORLD, 0.8f, true, 0x617B64, 0x6A7039);
    public static final ResourceKey<Biome> WINDSWEPT_HILLS = register("windswept_hills", OVERWORLD, 0.2f, true, 0x3F76E4, 0x6DA36B);
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = register("mushroom_fields", OVERWORLD, 0.9f, true, 0x3F76E4, 0x2BBB0F);
    public static final ResourceKey<Biome> OCEAN = register("ocean", OVERWORLD, 0.5f, true, 0x3F76E4, 0x71A74D);
    public static final ResourceKey<Biome> RIVER = register("river", OVERWORLD, 0.5f, true, 0x3F76E4, 0x71A74D);
    public static final ResourceKey<Biome> BEACH = register("beach", OVERWORLD, 0.8f, true, 0x3F76E4, 0x77AB2F);
    public static final ResourceKey<Biome> CHERRY_GROVE = register("cherry_grove", OVERWORLD, 0.5f, true, 0x5DB7EF, 0xB6DB61);
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes", NETHER, 2.0f, false, 0x3F76E4, 0xAEA42A);
    public static final ResourceKey<Biome> CRIMSON_FOREST = register("crimson_forest", NETHER, 2.0f, false, 0x3F76E4, 0xAEA42A);
    public static final ResourceKey<Biome> WARPED_FOREST = register("warped_forest", NETHER, 2.0f, false, 0x3F76E4, 0xAEA42A);
    public static final ResourceKey<Biome> SOUL_SAND_VALLEY = register("soul_sand_valley", NETHER, 2.0f, false, 0x3F76E4, 0xAEA42A);
    public static final ResourceKey<Biome> BASALT_DELTAS = register("basalt_deltas", NETHER, 2.0f, false, 0x3F76E4, 0xAEA42A);
    public static final ResourceKey<Biome> THE_END = register("the_end", END, 0.5f, false, 0x3F76E4, 0x71A74D);
    public static final ResourceKey<Biome> END_HIGHLANDS = register("end_highlands", END, 0.5f, false, 0x3F76E4, 0x71A74D);
    public static final ResourceKey<Biome> END_MIDLANDS = register("end_midlands", END, 0.5f, false, 0x3F76E4, 0x71A74D);
    public static final ResourceKey<Biome> SMALL_END_ISLANDS = register("small_end_islands", END, 0.5f, false, 0x3F76E4, 0x71A74D);
    public static final ResourceKey<Biome> END_BARRENS = register("end_barrens", END, 0.5f, false, 0x3F76E4, 0x71A74D);

    private static ResourceKey<Biome> register(String name, List<ResourceKey<Biome>> group, float temperature,
            boolean precipitation, int water, int foliage) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
        VALUES.put(key, new Biome(temperature, precipitation, water, foliage));
        if (group != null) group.add(key);
        return key;
    }

    /** Every vanilla biome with its value, in registration order. */
    public static Map<ResourceKey<Biome>, Biome> values() {
        return java.util.Collections.unmodifiableMap(VALUES);
    }

    private Biomes() {}
}
