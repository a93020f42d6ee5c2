package com.zenrerel.content.obelisk;

import net.minecraft.util.Mth;

/** Timing of the obelisk power-up animation, in ticks. */
public final class PowerUpSequence {
    private PowerUpSequence() {}

    /**
     * In ticks, the sequence runs: spool 0–50, dish beam 50–100, charge 60–170, shake 140–170,
     * fire at 170, uplink 170–185, and the end at 200.
     */
    public static final int TOTAL = 40 * 5;

    public static final int SPOOL_END = 10 * 5;

    public static final int DISH_BEAM_START = 10 * 5;

    public static final int DISH_BEAM_END = 20 * 5;

    public static final int CHARGE_START = 12 * 5;

    public static final int SHAKE_START = 28 * 5;

    public static final int FIRE = 34 * 5;

    public static final int UPLINK_END = 37 * 5;

    public static float dishSpool(float ticks) {
        return ramp(ticks, 0, SPOOL_END);
    }

    public static float dishBeam(float ticks) {
        return ramp(ticks, DISH_BEAM_START, DISH_BEAM_END);
    }

    public static float crystalCharge(float ticks) {
        return ramp(ticks, CHARGE_START, FIRE);
    }

    /**
     * Ramps up from {@link #SHAKE_START} to {@link #FIRE}, then stops.
     */
    public static float shake(float ticks) {
        // Shake drops straight to zero at FIRE instead of holding at full.
        return ticks >= FIRE ? 0 : ramp(ticks, SHAKE_START, FIRE);
    }

    /** Eases in from {@link #FIRE} to {@link #UPLINK_END}. */
    public static float uplink(float ticks) {
        // An ease-in curve: halfway through, at tick 177.5, it gives 0.25.
        float t = Mth.clamp((ticks - FIRE) / (UPLINK_END - FIRE), 0, 1);
        return t * t;
    }

    /**
     * Full at {@link #FIRE}, fading out linearly over 10 ticks.
     */
    public static float flash(float ticks) {
        // Flash reaches zero at tick 180. For example, tick 175 gives 0.5.
        return ticks < FIRE ? 0 : Math.max(0, 1 - (ticks - FIRE) / 10);
    }

    private static float ramp(float ticks, float start, float end) {
        float t = Mth.clamp((ticks - start) / (end - start), 0, 1);
        // Outside the range, the result is held at 0 or 1. For example, t = 0.25 gives 0.15625.
        // Callers pass end greater than start.
        return t * t * (3 - 2 * t); // smoothstep
    }
}
