package com.zenrerel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The radar effect drawn around the satellite in space: a turning hand with a fading trail behind
 * it, pings expanding to the range ring, the range ring itself, and blips that light up as the hand
 * passes over them.
 */
final class SpaceScanFx {

    /**
     * Same colour as R, G, B below; change both together.
     */
    private static final int CYAN = 0x46D2E0;
    private static final float R = 0x46 / 255f, G = 0xD2 / 255f, B = 0xE0 / 255f;

    private static final float RADIUS = 100.0f;
    /** Time for one revolution of the radar hand. */
    private static final float TURN = 80.0f;
    private static final float PING = 40.0f;
    private static final int TRAIL_SLICES = 14;
    private static final float TRAIL_ANGLE = 0.9f;
    private static final int BLIPS = 14;

    private SpaceScanFx() {}

    /** Draws the radar around {@code at}. */
    static void render(PoseStack ps, Vec3 at, float t, long seed) {
        VertexConsumer out = LateBeams.buffer();
        Matrix4f pose = ps.last().pose();
        float sweep = (t / TURN) * Mth.TWO_PI;

        // The trail: fan slices behind the hand, fading quadratically with their distance from it.
        for (int i = 0; i < TRAIL_SLICES; i++) {
            // The hand moves toward larger angles, so subtracting puts the slices behind it: 0.9
            // radians in 14 slices, and slice 7 gets 0.22 × 0.5² = 0.055.
            float a0 = sweep - TRAIL_ANGLE * i / TRAIL_SLICES;
            float a1 = sweep - TRAIL_ANGLE * (i + 1) / TRAIL_SLICES;
            float fade = 1.0f - (float) i / TRAIL_SLICES;
            fan(out, pose, at, a0, a1, 0.22f * fade * fade);
        }

        // The hand: a bright double-sided strip from the centre to the ring.
        Vec3 edge = at.add(Math.cos(sweep) * RADIUS, 0.0, Math.sin(sweep) * RADIUS);
        LaserBeamRenderer.quad(out, pose, at.add(0, 0.15, 0), edge.add(0, 0.15, 0),
                edge.add(0, -0.15, 0), at.add(0, -0.15, 0), R, G, B, 0.80f);
        LaserBeamRenderer.quad(out, pose, at.add(0, -0.15, 0), edge.add(0, -0.15, 0),
                edge.add(0, 0.15, 0), at.add(0, 0.15, 0), R, G, B, 0.80f);

        // Horizontal pings expanding to the range ring, two of them half a revolution apart, and
        // the range ring itself.
        Vec3 east = new Vec3(1, 0, 0);
        Vec3 south = new Vec3(0, 0, 1);
        for (int k = 0; k < 2; k++) {
            // The PING offset puts the pings half a revolution apart only while PING is TURN / 2.
            // Each ping's radius grows linearly to RADIUS over one turn as its alpha drops by (1 -
            // age)².
            float age = ((t + k * PING) % TURN) / TURN;
            TierBeamRenderer.ring(out, pose, at, east, south, RADIUS * age,
                    0.6f + 1.5f * age, CYAN, 0.6f * (1 - age) * (1 - age));
        }
        // Pulses between 0.15 and 0.35.
        TierBeamRenderer.ring(out, pose, at, east, south, RADIUS, 0.4f, CYAN,
                0.25f + 0.10f * Mth.sin(t * 0.15f));

        // Blips: a contact lights up under the hand and decays as the hand moves on. Positions are
        // deterministic in the seed, so the map is stable frame to frame.
        RandomSource random = RandomSource.create(seed);
        for (int i = 0; i < BLIPS; i++) {
            float angle = random.nextFloat() * Mth.TWO_PI;
            // Contacts lie between 25% and 95% of RADIUS.
            float distance = RADIUS * (0.25f + 0.7f * random.nextFloat());
            // The fraction of a turn since the hand passed this bearing, in [0, 1). Cubed, it
            // gives 1 under the hand and 0.125 half a turn later, and drops below the 0.02 cut-off
            // after about 0.73 of a turn.
            float since = Mth.positiveModulo(sweep - angle, Mth.TWO_PI) / Mth.TWO_PI;
            float glow = (1.0f - since) * (1.0f - since) * (1.0f - since);
            // Drawn for every contact, lit or not, so later contacts keep their places.
            float jitter = (random.nextFloat() - 0.5f) * 6.0f;
            if (glow > 0.02f) {
                blip(out, pose, at.add(Math.cos(angle) * distance, jitter,
                        Math.sin(angle) * distance), 1.2f + 1.5f * glow, glow);
            }
        }
    }

    /** A horizontal sector from {@code at} between two bearings, double-sided. */
    private static void fan(VertexConsumer out, Matrix4f pose, Vec3 at, float a0, float a1, float alpha) {
        Vec3 p0 = at.add(Math.cos(a0) * RADIUS, 0, Math.sin(a0) * RADIUS);
        Vec3 p1 = at.add(Math.cos(a1) * RADIUS, 0, Math.sin(a1) * RADIUS);
        // Repeating at makes a triangle; the reversed copy makes it double-sided.
        LaserBeamRenderer.quad(out, pose, at, at, p1, p0, R, G, B, alpha);
        LaserBeamRenderer.quad(out, pose, p0, p1, at, at, R, G, B, alpha);
    }

    /** A small three-axis star of double-sided diamonds. */
    private static void blip(VertexConsumer out, Matrix4f pose, Vec3 at, float size, float alpha) {
        Vec3[] axes = {new Vec3(size, 0, 0), new Vec3(0, size, 0), new Vec3(0, 0, size)};
        for (int i = 0; i < 3; i++) {
            Vec3 u = axes[i];
            // Each diamond spans ± size along one axis and a quarter of that along the next, so
            // the three make a star.
            Vec3 v = axes[(i + 1) % 3].scale(0.25);
            LaserBeamRenderer.quad(out, pose, at.add(u), at.add(v), at.subtract(u), at.subtract(v),
                    R, G, B, alpha);
            LaserBeamRenderer.quad(out, pose, at.subtract(v), at.subtract(u), at.add(v), at.add(u),
                    R, G, B, alpha);
        }
    }
}
