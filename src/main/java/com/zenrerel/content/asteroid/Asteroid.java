package com.zenrerel.content.asteroid;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A mineable asteroid in a level's {@link AsteroidField}.
 *
 * <p>It stays in the field until its remaining amount is used up.
 */
public record Asteroid(
        int id,
        Identifier biome,
        AsteroidSize size,
        /* Original resource, which the remaining one is a fraction of. */
        long total,
        long remaining,
        /* Position in the field. */
        int x,
        int y,
        long seed,
        /* Whether it has been analyzed. */
        boolean analyzed) {
    private static final String ID = "Id";
    private static final String BIOME = "Biome";
    private static final String SIZE = "Size";
    /* Older encoding of size, still read when no size is saved. */
    private static final String LEGACY_LARGE = "Large";
    private static final String TOTAL = "Total";
    private static final String REMAINING = "Remaining";
    private static final String X = "X";
    private static final String Y = "Y";
    private static final String SEED = "Seed";
    private static final String ANALYZED = "Analyzed";

    /**
     * Records are immutable; the with-methods return changed copies.
     */
    public Asteroid withRemaining(long remaining) {
        return new Asteroid(id, biome, size, total, remaining, x, y, seed, analyzed);
    }

    public Asteroid withAnalyzed() {
        return new Asteroid(id, biome, size, total, remaining, x, y, seed, true);
    }

    /**
     * Whether extraction has begun; a started asteroid is never culled when the field refreshes.
     * One mined block is enough.
     */
    public boolean isStarted() {
        // Only an asteroid whose remaining is below its total counts as started. One created with
        // both equal, as refresh and debugAdd do, is not started.
        return remaining < total;
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putInt(ID, id);
        tag.putString(BIOME, biome.toString());
        // Size is saved as its enum ordinal, so reordering the AsteroidSize constants changes
        // which size saved asteroids load with.
        tag.putInt(SIZE, size.ordinal());
        tag.putLong(TOTAL, total);
        tag.putLong(REMAINING, remaining);
        tag.putInt(X, x);
        tag.putInt(Y, y);
        tag.putLong(SEED, seed);
        tag.putBoolean(ANALYZED, analyzed);
        return tag;
    }

    /** Null when the saved biome id cannot be parsed. */
    public static @Nullable Asteroid load(CompoundTag tag) {
        var biome = Identifier.tryParse(tag.getStringOr(BIOME, ""));
        if (biome == null) {
            return null;
        }
        // Without a saved size the legacy flag decides: true reads as LARGE, and false or missing
        // reads as SMALL.
        var size = tag.contains(SIZE)
                ? AsteroidSize.byId(tag.getIntOr(SIZE, 0))
                : tag.getBooleanOr(LEGACY_LARGE, false) ? AsteroidSize.LARGE : AsteroidSize.SMALL;
        // Missing fields read as 0 or false. An asteroid missing both Total and Remaining loads
        // with both at 0 and is not started.
        return new Asteroid(
                tag.getIntOr(ID, 0),
                biome,
                size,
                tag.getLongOr(TOTAL, 0),
                tag.getLongOr(REMAINING, 0),
                tag.getIntOr(X, 0),
                tag.getIntOr(Y, 0),
                tag.getLongOr(SEED, 0),
                tag.getBooleanOr(ANALYZED, false));
    }
}
