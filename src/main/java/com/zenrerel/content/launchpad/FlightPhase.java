package com.zenrerel.content.launchpad;

/**
 * A launch's phases, in order. Each phase is a fixed number of ticks.
 */
public enum FlightPhase {
    /**
     * Declaration order is both the phase order and the synced ordinal, so inserting or reordering
     * constants changes what an existing ordinal means.
     */
    IDLE(0),
    COUNTDOWN(60),
    ASCENT(140),
    ORBIT_OPS(80),
    DESCENT(160);

    private final int duration;

    FlightPhase(int duration) {
        this.duration = duration;
    }

    public int duration() {
        return duration;
    }

    /** The phase for a synced ordinal; an out-of-range ordinal is treated as IDLE. */
    public static FlightPhase byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < FlightPhase.values().length ? FlightPhase.values()[ordinal] : IDLE;
    }

    /** Ticks a full flight takes. */
    public static int totalFlightTicks() {
        // IDLE lasts 0 ticks and is left out; with these durations a flight is 60 + 140 + 80 + 160
        // = 440 ticks.
        return COUNTDOWN.duration + ASCENT.duration + ORBIT_OPS.duration + DESCENT.duration;
    }

    /**
     * What a launch does.
     */
    public enum Mission {
        DEPLOY,
        RECOVER,
        TRANSFER,
        RESUPPLY;

        /** Transfer and resupply both refuel in orbit. */
        public boolean refuelsInOrbit() {
            return this == TRANSFER || this == RESUPPLY;
        }

        /** The mission for a synced ordinal; an out-of-range ordinal is treated as DEPLOY. */
        public static Mission byOrdinal(int ordinal) {
            return ordinal >= 0 && ordinal < Mission.values().length ? Mission.values()[ordinal] : DEPLOY;
        }
    }
}
