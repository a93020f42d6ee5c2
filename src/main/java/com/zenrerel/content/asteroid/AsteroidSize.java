package com.zenrerel.content.asteroid;

import com.zenrerel.config.QuarryConfig;

import java.util.Locale;

import net.minecraft.util.RandomSource;

/**
 * How big an asteroid is, and therefore how many blocks it holds before it is mined out
 * (see {@link #blocks()} and {@code QuarryConfig}).
 */
public enum AsteroidSize {
    SMALL,
    MEDIUM,
    LARGE;

    private static final AsteroidSize[] VALUES = values();

    public static AsteroidSize byId(int id) {
        // floorMod maps any id, negative ones too, onto 0..2: -1 gives LARGE and 4 gives MEDIUM.
        return VALUES[Math.floorMod(id, VALUES.length)];
    }

    /**
     * Rolls a random asteroid size from the configured chances
     */
    public static AsteroidSize roll(RandomSource random) {
        double roll = random.nextDouble();
        double large = QuarryConfig.VOID_LARGE_CHANCE.get();
        if (roll < large) {
            return LARGE;
        }
        // The medium chance is stacked on the large one. With large 0.1 and medium 0.3, rolls
        // below 0.1 are LARGE, rolls below 0.4 are MEDIUM, and the rest are SMALL.
        return roll < large + QuarryConfig.VOID_MEDIUM_CHANCE.get() ? MEDIUM : SMALL;
    }

    public long blocks() {
        int chunks = switch (this) {
            case SMALL -> QuarryConfig.VOID_SMALL_CHUNKS.get();
            case MEDIUM -> QuarryConfig.VOID_MEDIUM_CHUNKS.get();
            case LARGE -> QuarryConfig.VOID_LARGE_CHUNKS.get();
        };
        // Widened to long before multiplying, so a large product does not overflow int.
        return (long) chunks * QuarryConfig.VOID_BLOCKS_PER_CHUNK.get();
    }

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
