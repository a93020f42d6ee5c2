/*
 * Builds, caches and applies a per-biome decoration recipe to single rock pixels of an asteroid.
 * The recipe can hold a sea with an optional reef, polar caps, ground patches, plant tufts and
 * glowing specks. of() checks a shared static HashMap and, on a miss, make() reads water and
 * foliage colours from the current client level's biome registry. make() then picks hand-tuned
 * settings for named biomes or tag-based defaults from generic(), set through the chained private
 * setters. paint() layers sea, then land cover and glow, then caps, each later layer overwriting
 * the colour chosen before it; clearCache() empties the map so skins are rebuilt from a fresh
 * registry.
 */
package com.zenrerel.client.screen;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;

/**
 * Per-biome surface decoration painted over asteroid rock: a snow cap for cold
 * biomes, a sea for oceans, vegetation tones for wet lands, ember glow for the
 * nether. One biome = one small, cached painter.
 */
final class AsteroidSkin {

    /**
     * Shared "no decoration" skin: paint() tests identity against it and passes the rock colour
     * through, and make() returns it for bare biomes, so they all cache this one instance.
     */
    static final AsteroidSkin NONE = new AsteroidSkin();
    private static final int SNOW = 0xF0F6FF;
    /**
     * Common-namespace tags that generic() checks next to the vanilla BiomeTags when choosing a
     * fallback look.
     */
    private static final TagKey<Biome> DRY = TagKey.create(Registries.BIOME,
            Identifier.fromNamespaceAndPath("c", "is_dry"));
    private static final TagKey<Biome> SWAMP = TagKey.create(Registries.BIOME,
            Identifier.fromNamespaceAndPath("c", "is_swamp"));
    private static final TagKey<Biome> C_OCEAN = TagKey.create(Registries.BIOME,
            Identifier.fromNamespaceAndPath("c", "is_ocean"));

    private static final Map<Identifier, AsteroidSkin> CACHE = new HashMap<>();

    /**
     * -1 means "no sea" because paint() tests sea >= 0; make() masks biome colours to 24 bits, so
     * a real colour is never negative.
     */
    private int sea = -1;
    private float seaCover;
    /**
     * An empty array switches its layer off, since paint() checks length > 0 before indexing.
     */
    private int[] reef = {};
    /**
     * Same -1 convention as sea, tested by caps >= 0.
     */
    private int caps = -1;
    private float capSize;
    private int[] patch = {};   // large ground-cover patches
    private float patchCover;
    private int[] tufts = {};   // scattered plants / flowers / mushrooms
    private float tuftDensity;
    private int[] glow = {};    // ember specks / bioluminescence
    private float glowDensity;

    static AsteroidSkin of(Identifier biome) {
        return CACHE.computeIfAbsent(biome, AsteroidSkin::make);
    }

    static void clearCache() {
        CACHE.clear();
    }

    /** Blend this biome's skin over one rock pixel. */
    Pixel paint(int x, int y, float lat, int seed, int rock) {
        // The identity check returns the rock unchanged with both flags false.
        if (this == NONE) return new Pixel(rock, false, false);
        int color = rock;
        boolean lit = false;
        boolean covered = false;
        // Noise below seaCover floods the pixel. With seaCover 0.55, n between 0.48 and 0.55 gives
        // a rim 28% toward white, n below 0.25 is darkened 18%, and anything between keeps the
        // plain sea colour.
        if (sea >= 0) {
            float n = SpaceMapView.smoothNoise(x / 7f + 3, y / 7f, seed ^ 0x5EA);
            if (n < seaCover) {
                covered = true;
                color = n > seaCover - 0.07f ? mix(sea, 0xFFFFFF, 0.28f)
                        : n < seaCover - 0.30f ? mix(sea, 0x000000, 0.18f) : sea;
                // Within 0.16 of the shoreline, pixels whose hash byte is under 70 (about 27%)
                // become reef; a second hash with the fixed seed 41 picks which reef colour.
                if (reef.length > 0 && n > seaCover - 0.16f
                        && (SpaceMapView.hash(x, y, seed ^ 0x2EEF) & 0xFF) < 70) {
                    color = reef[SpaceMapView.hash(x, y, 41) % reef.length];
                }
            }
        }
        // Land layers run only on unflooded pixels, in the order patch, tufts, glow, so a glow
        // speck overwrites a tuft or patch.
        if (!covered) {
            if (patch.length > 0) {
                float n = SpaceMapView.smoothNoise(x / 5f, y / 5f + 7, seed ^ 0xBA7);
                if (n > 1 - patchCover) {
                    // The patch core uses the second colour. With patchCover 0.55, n above 0.45
                    // paints patch[0], and n above 0.78 paints patch[1] when there is one.
                    color = patch[n > 1 - patchCover * 0.4f && patch.length > 1 ? 1 : 0];
                }
            }
            if (tufts.length > 0) {
                float clump = SpaceMapView.smoothNoise(x / 4f + 11, y / 4f, seed ^ 0x7F);
                // Tufts need clump noise above 0.42, and their chance grows with clump. For
                // density 0.12 at clump 0.7 the 10-bit hash must fall under 1023 × 0.12 × 1.0 ≈
                // 122.8, about 12% of pixels.
                if (clump > 0.42f
                        && (SpaceMapView.hash(x, y, seed ^ 0x70F) & 0x3FF) < 1023f * tuftDensity * (clump + 0.3f)) {
                    color = tufts[SpaceMapView.hash(x, y, 17) % tufts.length];
                }
            }
            // A 12-bit hash under 4095 × density lights the pixel; density 0.05 lights about 5% of
            // land pixels.
            if (glow.length > 0 && (SpaceMapView.hash(x, y, seed ^ 0x6F0) & 0xFFF) < 4095f * glowDensity) {
                color = glow[SpaceMapView.hash(x, y, 23) % glow.length];
                lit = true;
            }
        }
        // Caps are painted last, so they cover sea and land alike, set covered and clear lit. The
        // noise wobble shifts the edge by (noise − 0.5) × 0.30; with capSize 0.42 and no wobble,
        // caps begin where |lat| > 0.58.
        if (caps >= 0) {
            float wobble = (SpaceMapView.smoothNoise(x / 3f, y / 3f, seed ^ 0xCA9) - 0.5f) * 0.30f;
            if (Math.abs(lat) + wobble > 1 - capSize) {
                color = caps;
                covered = true;
                lit = false;
            }
        }
        return new Pixel(color, lit, covered);
    }

    /**
     * When there is no client level, or the id is not in the registry, holder stays empty and the
     * default colours are used. Named biomes still get their look, but the default branch then
     * returns NONE.
     */
    private static AsteroidSkin make(Identifier id) {
        AsteroidSkin skin = new AsteroidSkin();
        Optional<Holder.Reference<Biome>> holder = Optional.empty();
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            holder = level.registryAccess().lookupOrThrow(Registries.BIOME)
                    .get(ResourceKey.create(Registries.BIOME, id));
        }
        // Masking drops the alpha byte, so the value is non-negative for the sea >= 0 test and
        // fits the 24-bit colours mix() expects.
        int water = holder.map(h -> h.value().getWaterColor() & 0xFFFFFF).orElse(0x3F76E4);
        int foliage = holder.map(h -> h.value().getFoliageColor() & 0xFFFFFF).orElse(0x59AE30);

        // Bespoke looks, then category fallbacks for everything else.
        switch (id.toString()) {
            // These biomes stay bare, and returning NONE here skips the final return of the
            // freshly built skin.
            case "minecraft:desert", "minecraft:badlands", "minecraft:eroded_badlands",
                 "minecraft:wooded_badlands", "minecraft:stony_peaks", "minecraft:beach" -> {
                return NONE;
            }
            case "minecraft:plains", "minecraft:sunflower_plains", "minecraft:meadow" ->
                    skin.tufts(0.12f, 0x7FB238, 0x91BD59, 0x91BD59, 0xF5E04A, 0xF0F0F0);
            case "minecraft:cherry_grove" ->
                    skin.patch(0.55f, 0xF4B6D2, 0xF9D2E4).tufts(0.35f, 0xE58BB5, 0xD67AA6, 0xF4B6D2);
            case "minecraft:warm_ocean" ->
                    skin.sea(water, 0.55f).reef(0xD64C8C, 0xE8D13A, 0x3D57D6, 0xA23CC2);
            case "minecraft:frozen_ocean", "minecraft:deep_frozen_ocean" ->
                    skin.sea(water, 0.50f).caps(SNOW, 0.42f);
            case "minecraft:mangrove_swamp" ->
                    skin.sea(0x3A7A6A, 0.42f).tufts(0.30f, 0x8DB127, 0x6A8F1F, 0x4E6B17);
            case "minecraft:mushroom_fields" ->
                    skin.patch(0.80f, 0x8C7590, 0x6F5A72).tufts(0.18f, 0xC8302C, 0xC8302C, 0xE8E0D8, 0x9A7457);
            case "minecraft:ice_spikes" -> skin.caps(SNOW, 0.4f).tufts(0.25f, 0x8DB4F0, 0xB4D0FA);
            case "minecraft:frozen_peaks", "minecraft:jagged_peaks", "minecraft:snowy_slopes" ->
                    skin.caps(SNOW, 0.5f).patch(0.25f, 0x9CC0F5);
            case "minecraft:dripstone_caves" ->
                    skin.tufts(0.25f, 0x9A6E4E, 0x7A553A); // dripstone
            case "minecraft:lush_caves" ->
                    skin.patch(0.45f, 0x5C7A2E, 0x6E8F32).tufts(0.18f, 0xC768B5, 0x8FB83C)
                            .glow(0.05f, 0xF2A43A); // bioluminescence
            case "minecraft:deep_dark" ->
                    skin.patch(0.40f, 0x0D3B47, 0x0A2A33).glow(0.035f, 0x29DFEB, 0x7FF5FF);
            case "minecraft:nether_wastes" -> skin.glow(0.015f, 0xF07A1C, 0xFFB13B);
            case "minecraft:crimson_forest" -> skin.patch(0.6f, 0xC0393B, 0xD9504A).tufts(0.15f, 0x7B0000)
                    .glow(0.035f, 0xF29A3A);
            case "minecraft:warped_forest" -> skin.patch(0.5f, 0x167E86, 0x2A9A8E).tufts(0.10f, 0x14B4A0)
                    .glow(0.02f, 0xF29A3A);
            case "minecraft:soul_sand_valley" -> skin.glow(0.02f, 0x5DE8F0, 0x9AF6FF);
            case "minecraft:basalt_deltas" -> skin.glow(0.025f, 0xF07A1C, 0xFF5A14);
            default -> {
                // Only biomes missing from the registry reach NONE here; registered ones go
                // through the tag rules.
                if (holder.isEmpty()) return NONE;
                generic(skin, holder.get(), water, foliage);
            }
        }
        return skin;
    }

    /**
     * End and Nether tags return early, so they never get caps. Otherwise one water or land branch
     * applies, and caps are added afterwards for any base temperature below 0.15, so a cold ocean
     * gets both sea and caps.
     */
    private static void generic(AsteroidSkin skin, Holder<Biome> biome, int water, int foliage) {
        if (biome.is(BiomeTags.IS_END)) {
            skin.tufts(0.08f, 0x8C5A9C, 0x5E3A6E).glow(0.01f, 0xD2B8E0);
            return;
        }
        if (biome.is(BiomeTags.IS_NETHER)) {
            skin.glow(0.015f, 0xF07A1C, 0xFFB13B);
            return;
        }
        boolean cold = biome.value().getBaseTemperature() < 0.15f;
        if (biome.is(BiomeTags.IS_OCEAN) || biome.is(C_OCEAN) || biome.is(BiomeTags.IS_RIVER)) {
            skin.sea(water, biome.is(BiomeTags.IS_RIVER) ? 0.40f : 0.55f);
        } else if (biome.is(SWAMP)) {
            // The second tuft colour is the foliage darkened by 25%, giving two shades of the same
            // plant.
            skin.sea(water, 0.40f).tufts(0.30f, foliage, mix(foliage, 0, 0.25f));
        } else if (biome.is(DRY) || biome.is(BiomeTags.IS_BADLANDS)) {
            // leave bare
        } else if (biome.value().hasPrecipitation()) {
            boolean wooded = biome.is(BiomeTags.IS_FOREST) || biome.is(BiomeTags.IS_JUNGLE)
                    || biome.is(BiomeTags.IS_TAIGA);
            skin.tufts(wooded ? 0.35f : 0.14f, foliage, mix(foliage, 0, 0.25f),
                    mix(foliage, 0xFFFFFF, 0.2f));
        }
        if (cold) skin.caps(SNOW, 0.35f);
    }

    /**
     * Each setter overwrites its layer and returns this for chaining; calling one twice keeps only
     * the last values.
     */
    private AsteroidSkin sea(int color, float cover) {
        this.sea = color;
        this.seaCover = cover;
        return this;
    }

    private AsteroidSkin reef(int... colors) {
        this.reef = colors;
        return this;
    }

    private AsteroidSkin caps(int color, float size) {
        this.caps = color;
        this.capSize = size;
        return this;
    }

    private AsteroidSkin patch(float cover, int... colors) {
        this.patch = colors;
        this.patchCover = cover;
        return this;
    }

    private AsteroidSkin tufts(float density, int... colors) {
        this.tufts = colors;
        this.tuftDensity = density;
        return this;
    }

    private AsteroidSkin glow(float density, int... colors) {
        this.glow = colors;
        this.glowDensity = density;
        return this;
    }

    /** Linear blend between two opaque RGB colours. */
    static int mix(int a, int b, float t) {
        // Each channel is interpolated separately and truncated. For example, mix(0x3F76E4,
        // 0xFFFFFF, 0.28f) gives red 63 + 0.28 × 192 = 116.76, truncated to 116. No alpha is
        // carried into the result.
        int r = (int) Mth.lerp(t, a >> 16 & 0xFF, b >> 16 & 0xFF);
        int g = (int) Mth.lerp(t, a >> 8 & 0xFF, b >> 8 & 0xFF);
        int bl = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        return r << 16 | g << 8 | bl;
    }

    /**
     * glow is set only by the glow layer; covered is set only by the sea or the caps.
     */
    record Pixel(int color, boolean glow, boolean covered) {
    }
}
