package com.zenrerel.content.launchpad;

/**
 * Whether the pad can talk to its satellite.
 */
public enum UplinkStatus {
    /**
     * Declaration order is the synced ordinal; reordering changes what existing ordinals mean.
     */
    NO_SATELLITE,
    NO_RADAR,
    NO_POWER,
    ONLINE,
    NO_STATION;

    /** The status for a synced ordinal; an out-of-range ordinal is treated as NO_SATELLITE. */
    public static UplinkStatus byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : NO_SATELLITE;
    }
}
