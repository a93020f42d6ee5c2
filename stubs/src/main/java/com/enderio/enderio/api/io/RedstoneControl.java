// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.io;

/** When a machine may act, by its redstone signal. */
public enum RedstoneControl {
    ALWAYS_ACTIVE,
    ACTIVE_WITH_SIGNAL,
    ACTIVE_WITHOUT_SIGNAL,
    NEVER_ACTIVE;

    public boolean isActive(boolean hasRedstone) {
        return switch (this) {
            case ALWAYS_ACTIVE -> true;
            case ACTIVE_WITH_SIGNAL -> hasRedstone;
            case ACTIVE_WITHOUT_SIGNAL -> !hasRedstone;
            case NEVER_ACTIVE -> false;
        };
    }

    public RedstoneControl next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public static RedstoneControl byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : ALWAYS_ACTIVE;
    }
}
