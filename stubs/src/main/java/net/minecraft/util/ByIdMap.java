// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/** Lookups from small ids back to values. */
public final class ByIdMap {
    private ByIdMap() {
    }

    /** Values whose ids run 0..n-1; out-of-range ids are handled by {@code strategy}. */
    public static <T> IntFunction<T> continuous(ToIntFunction<T> idGetter, T[] values, OutOfBoundsStrategy strategy) {
        @SuppressWarnings("unchecked")
        T[] byId = (T[]) new Object[values.length];
        for (T value : values) {
            int id = idGetter.applyAsInt(value);
            if (id < 0 || id >= values.length || byId[id] != null) throw new IllegalArgumentException("Ids are not continuous: " + id);
            byId[id] = value;
        }
        return id -> switch (strategy) {
            case ZERO -> byId[id >= 0 && id < byId.length ? id : 0];
            case WRAP -> byId[Math.floorMod(id, byId.length)];
            case CLAMP -> byId[Mth.clamp(id, 0, byId.length - 1)];
        };
    }

    public enum OutOfBoundsStrategy {
        ZERO,
        WRAP,
        CLAMP
    }
}
