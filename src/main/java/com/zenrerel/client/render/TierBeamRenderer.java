package com.zenrerel.client.render;

import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.obelisk.CrystalGlow;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Rendering of the quarry's beams.
 *
 * <ul>
 *   <li>{@link #renderUplink} — the laser beam from the quarry to the uplink termination,
 *       plus, above the lowest tier, glowing rings travelling along it. Rings are only
 *       drawn up to the termination.</li>
 *   <li>{@link #renderSpaceBeam} — the continuation beyond the termination: a thin core
 *       with the rings at full size, fading out towards the far end.</li>
 *   <li>{@link #renderDownlink} — the cone-shaped energy beam down to the crown, with an
 *       optional impact burst.</li>
 * </ul>
 *
 * The ring rhythm follows the obelisk's {@link CrystalObeliskBlockEntity} tier table.
 * Ring and downlink geometry is written into the {@link LateBeams} buffer.
 */
public final class TierBeamRenderer {

    /** Side count of the ring rim. */
    private static final int RING_SIDES = 20;

    /** Beam column (crystal) colors per {@link CrystalGlow}. */
    private static final int[] LASER     = {0xB88CFF, 0x8CD8FF, 0xFFE08C, 0xE6B4FF};
    private static final int[] PULSATING = {0x44D58A, 0x8CFFB0, 0x2DBF6A, 0x6DF8C0};
    private static final int[] VOID      = {0x3A7BFF, 0x46C8F0, 0x2A4FD7, 0x8FC8FF};
    /** Pulse/energy highlight per {@link CrystalGlow}. */
    private static final int PULSE_LASER = 0xFFF8EC;
    private static final int PULSE_PULSATING = 0xE6FFEE;
    private static final int PULSE_VOID  = 0xE6F2FF;

    /** Packed color along the beam column at {@code time} for a crystal glow. */
    public static int color(CrystalGlow glow, float time) {
        return CrystalObeliskRenderer.shimmer(palette(glow), time * 0.03f);
    }

    /** Pulse/energy highlight of a crystal glow. */
    public static int pulse(CrystalGlow glow) {
        return switch (glow) {
            case PULSATING -> PULSE_PULSATING;
            case VOID -> PULSE_VOID;
            default -> PULSE_LASER;
        };
    }

    /**
     * Any glow other than PULSATING or VOID uses the laser palette.
     */
    private static int[] palette(CrystalGlow glow) {
        return switch (glow) {
            case PULSATING -> PULSATING;
            case VOID -> VOID;
            default -> LASER;
        };
    }

    /**
     * Renders the <b>laser beam</b> to the uplink termination: pulsing core via
     * LaserBeamRenderer from base to {@code end} (thickness {@code width}, colors of the
     * crystal glow, pulsing with {@code time}) plus, above the lowest tier, the travelling
     * rings. The beam terminates exactly at {@code end} — how it continues into space is
     * the space beam's job ({@link #renderSpaceBeam}).
     */
    public static void renderUplink(PoseStack pose, MultiBufferSource buffer, Vec3 base, Vec3 end,
            QuarryTier tier, CrystalGlow glow, float width, float time) {
        renderRingedBeam(pose, buffer, base, end, tier, glow, width, time, false);
    }

    /**
     * Renders the <b>space beam</b> from the termination onwards: a thin core plus the
     * tier rings, which appear at full size and fade out towards the far end.
     */
    public static void renderSpaceBeam(PoseStack pose, MultiBufferSource buffer, Vec3 from, Vec3 to,
            QuarryTier tier, CrystalGlow glow, float time) {
        // Uses a fixed thin core width instead of the uplink width.
        renderRingedBeam(pose, buffer, from, to, tier, glow, 0.12f, time, true);
    }

    /**
     * Core beam plus travelling rings. With {@code continued} the rings start at full size
     * and fade towards the end; otherwise they grow in from the base and fade at both ends.
     */
    private static void renderRingedBeam(PoseStack pose, MultiBufferSource buffer, Vec3 base, Vec3 end,
            QuarryTier tier, CrystalGlow glow, float width, float time, boolean continued) {
        LaserBeamRenderer.render(pose, buffer, base, end, color(glow, time), width, time);
        int ordinal = tier.ordinal();
        // The lowest tier draws only the core beam.
        if (ordinal == 0) {
            return;
        }
        Vec3 along = end.subtract(base);
        double length = along.length();
        // Beams shorter than two blocks get the core only.
        if (length < 2.0) {
            return;
        }
        VertexConsumer out = LateBeams.buffer();
        Matrix4f matrix = pose.last().pose();
        Vec3 axis = along.scale(1.0 / length);
        Vec3[] uv = basis(axis);

        boolean ender = ordinal >= 2;
        float spacing = CrystalObeliskBlockEntity.ringSpacing(tier);
        float ringSpeed = CrystalObeliskBlockEntity.ringSpeed(tier);
        float baseRadius = ender ? 0.34f : 0.27f;
        // Rounding up makes cycle cover the whole beam. Spacing must be positive.
        int count = Mth.ceil(length / spacing);
        double cycle = count * spacing;
        int pulse = pulse(glow);

        for (int i = 0; i < count; i++) {
            // Each ring slides forward with time and wraps at cycle. Because cycle is at least
            // length, some slots fall past the end and are skipped. Example: length 10, spacing 3
            // gives count 4 and cycle 12, so distances between 10 and 12 are hidden.
            double distance = (i * spacing + time * ringSpeed) % cycle;
            if (distance > length) {
                continue;
            }
            // The value is always close to a whole number, so rounding only removes float error.
            // It stays fixed while a ring travels and changes only when the ring wraps back to the
            // base, so a ring never switches between big and small mid-flight.
            long ringIndex = Math.round((time * ringSpeed - distance) / spacing);
            boolean big = CrystalObeliskBlockEntity.isBigRing(ringIndex);
            // (re)igniting rings grow out and fade in — the beam "lights up"
            float grow = continued ? 1.0f : (float) Math.min(1.0, distance / (big ? 3.0 : 2.0));
            // Fades in over the first block, then fades out across the last 60% of the beam. At
            // length 100, distance 70 gives 30 / 60 = 0.5.
            float fade = continued
                    ? (float) Math.min(Math.min(1.0, distance), (length - distance) / (length * 0.6))
                    : (float) Math.min(1.0, Math.min(distance, length - distance) / 4.0);
            float radius = baseRadius * (big ? 1.8f : 1.0f) * (0.4f + 0.6f * grow)
                    * (1.0f + 0.08f * Mth.sin(time * 0.5f + i));
            Vec3 center = base.add(axis.scale(distance));
            // Per-ring time offset so neighbouring rings shimmer out of step.
            int color = color(glow, time + i * 20);

            // rim track + pulsing inner ring
            ring(out, matrix, center, uv[0], uv[1], radius, big ? 0.07f : 0.045f, pulse,
                    (big ? 1.0f : 0.85f) * fade);
            ring(out, matrix, center, uv[0], uv[1], radius * 0.9f, big ? 0.2f : 0.12f, color,
                    (big ? 0.65f : 0.5f) * fade);
            if (big) {
                ring(out, matrix, center, uv[0], uv[1], radius * 1.5f, 0.25f, color, 0.15f * fade);
            } else if (ender) {
                ring(out, matrix, center, uv[0], uv[1], radius * 1.6f, 0.05f,
                        color(glow, time + i * 20 + 40), 0.18f * fade);
            }
        }
    }

    /**
     * Renders the quarry <b>downlink</b>: the energy beam from the relay down to the
     * crown, built from nested cone shells. Above the lowest tier a breathing outer glow
     * and rings moving along the beam are added, the highest tiers get a wide faint halo,
     * and while the quarry works ({@code impact}) a burst is drawn at the crown.
     */
    public static void renderDownlink(PoseStack pose, MultiBufferSource buffer, Vec3 from, Vec3 to,
            QuarryTier tier, CrystalGlow glow, float time, boolean impact) {
        Vec3 along = to.subtract(from);
        double length = along.length();
        // Near-zero lengths are skipped to avoid dividing by them for the axis.
        if (length < 0.05) {
            return;
        }
        VertexConsumer out = LateBeams.buffer();
        Matrix4f matrix = pose.last().pose();
        Vec3 axis = along.scale(1.0 / length);
        Vec3[] uv = basis(axis);
        Vec3 side = uv[0];
        Vec3 up = uv[1];
        int ordinal = tier.ordinal();

        float breathe = 1.0f + 0.12f * Mth.sin(time * 0.4f);
        float baseR = 0.04f + 0.01f * ordinal;
        // Both radii grow per tier. Ordinal 2 gives baseR 0.06 and topR 0.30 before breathing.
        float topR = (0.16f + 0.07f * ordinal) * breathe;
        int color = color(glow, time);

        // core beam — nested cone shells, stacked translucently, with a brightened inner core
        cone(out, matrix, from, to, side, up, baseR, topR, color, 0.35f);
        cone(out, matrix, from, to, side, up, baseR * 0.4f, topR * 0.35f, brighten(color), 0.9f);
        if (ordinal >= 1) {
            // breathing outer glow
            float glowBreathe = 1.0f + 0.15f * Mth.sin(time * 0.9f) + 0.05f * Mth.sin(time * 3.1f);
            cone(out, matrix, from, to, side, up, baseR * 1.5f, topR * (ordinal >= 2 ? 3.2f : 2.4f)
                    * glowBreathe, color(glow, time + 25), 0.12f);
            // rings flowing along the beam
            renderRings(out, matrix, from, axis, side, up, length, baseR, topR, ordinal, glow, time);
        }
        if (ordinal >= 2) {
            // wide faint halo of the higher tiers
            cone(out, matrix, from, to, side, up, baseR * 2.0f, topR * 5.0f
                    * (1.0f + 0.1f * Mth.sin(time * 0.6f)), color(glow, time + 50), 0.06f);
        }
        if (impact) {
            renderImpact(out, matrix, to, ordinal, glow, time);
        }
    }

    /** Energy rings moving along the beam axis, fading at both ends; higher tiers get more and faster rings. */
    private static void renderRings(VertexConsumer out, Matrix4f matrix, Vec3 from, Vec3 axis,
            Vec3 side, Vec3 up, double length, float baseR, float topR, int ordinal, CrystalGlow glow, float time) {
        int count = ordinal >= 2 ? 5 : 3;
        float speed = ordinal >= 2 ? 0.03f : 0.02f;
        for (int i = 0; i < count; i++) {
            // The rings are evenly offset by 1/count and wrap from the relay back to the start.
            float t = frac(time * speed + i / (float) count);
            // Fades within the outer sixth at each end. For example, t = 0.1 gives 0.6.
            float fade = Math.min(1.0f, Math.min(t, 1.0f - t) * 6.0f);
            float radius = Mth.lerp(t, baseR, topR) * 2.2f;
            ring(out, matrix, from.add(axis.scale(t * length)), side, up, radius,
                    radius * 0.25f, pulse(glow), 0.55f * fade);
        }
    }

    /**
     * The crown's impact burst: a flickering energy core at the crown, expanding ground
     * rings below it and, above the lowest tier, short rays shooting outward. Size, reach
     * and burst rate grow per tier; two staggered lanes cycle continuously.
     */
    private static void renderImpact(VertexConsumer out, Matrix4f matrix, Vec3 crown, int ordinal,
            CrystalGlow glow, float time) {
        Vec3 east = new Vec3(1, 0, 0);
        Vec3 south = new Vec3(0, 0, 1);
        int pulse = pulse(glow);
        // Flickering energy core at the crown
        float heartbeat = 1.0f + 0.15f * Mth.sin(time * 1.9f) + 0.08f * Mth.sin(time * 5.3f);
        float coreHalf = (0.25f + 0.15f * ordinal) * heartbeat;
        box(out, matrix, crown, coreHalf, color(glow, time + 10), 0.25f);
        box(out, matrix, crown, coreHalf * 0.5f, pulse, 0.5f);

        // Bursts — an ignition pop at the crown, a pair of expanding ground rings
        //    and short rays, all fading together.
        //    Two staggered lanes keep the crossfade seamless.
        int interval = ordinal >= 2 ? 10 : ordinal == 1 ? 16 : 24;
        float reach = 1.4f + 0.9f * ordinal;
        for (int lane = 0; lane < 2; lane++) {
            // Lane 1 runs half an interval ahead, so one lane's burst starts while the other
            // fades. Example: interval 10 at time 25 gives lane 0 cycle 2.5 (burst 4, phase 0.5)
            // and lane 1 cycle 3.0 (burst 7, phase 0).
            float cycle = (time + lane * interval * 0.5f) / interval;
            // The burst number is unique per lane and cycle. It seeds the ray hash, so every burst
            // gets a new ray pattern that holds steady through that burst.
            int burst = Mth.floor(cycle) * 2 + lane;
            float phase = frac(cycle);
            // Quadratic ease-out. At phase 0.5, growth is 0.75 and fade is 0.25.
            float growth = 1.0f - (1.0f - phase) * (1.0f - phase);     // fast out
            float fade = (1.0f - phase) * (1.0f - phase);
            // The ground rings sit 0.45 below the crown.
            Vec3 floor = crown.add(0, -0.45, 0);
            // basic impact: a bright ignition dot at the crown that pops and fades
            if (phase < 0.3f) {
                // Goes from 1 to 0 over the first 30% of each phase.
                float ignite = 1.0f - phase / 0.3f;
                box(out, matrix, crown, coreHalf * (1.0f + 1.2f * ignite), pulse, 0.45f * ignite);
            }
            float radius = 0.3f + reach * growth;
            ring(out, matrix, floor, east, south, radius, 0.06f + 0.10f * fade, pulse, 0.9f * fade);
            ring(out, matrix, floor, east, south, radius * 0.92f, 0.18f + 0.30f * fade,
                    color(glow, time + lane * 30), 0.55f * fade);
            if (phase < 0.4f && ordinal >= 1) {
                // rays: short brief spark-streaks radiating at the same moment
                float rayFade = 1.0f - phase / 0.4f;
                int perBurst = 4 + 2 * ordinal;
                for (int ray = 0; ray < perBurst; ray++) {
                    // Integer overflow just wraps, so the key stays deterministic.
                    int key = burst * 7919 + ray * 104729;
                    float yaw = hash(key) * Mth.TWO_PI;
                    // The vertical component is 0.2 to 1 before normalising, so rays always point
                    // upward.
                    float rise = 0.2f + 0.8f * hash(key + 1);
                    float rayLen = (0.6f + 0.8f * hash(key + 2)) * (0.6f + 0.4f * ordinal);
                    Vec3 shoot = new Vec3(Mth.cos(yaw), rise, Mth.sin(yaw)).normalize();
                    // The tail starts at the crown and the head at 0.4 of rayLen, so each streak
                    // moves outward and stretches as growth rises.
                    Vec3 tail = crown.add(shoot.scale(rayLen * growth * 0.6));
                    Vec3 head = crown.add(shoot.scale(rayLen * (0.4 + growth)));
                    line(out, matrix, tail, head, 0.025f, pulse, 0.9f * rayFade);
                }
            }
        }
    }

    /** Square column of half-size {@code half} centred on {@code center}. */
    private static void box(VertexConsumer out, Matrix4f matrix, Vec3 center, float half,
            int color, float alpha) {
        cone(out, matrix, center.subtract(0, half, 0), center.add(0, half, 0),
                new Vec3(1, 0, 0), new Vec3(0, 0, 1), half, half, color, alpha);
    }

    /** Double-sided ring annulus in the plane spanned by {@code a}/{@code b} — shared by the
     *  uplink, the downlink and the crown burst. */
    static void ring(VertexConsumer out, Matrix4f matrix, Vec3 center, Vec3 a, Vec3 b,
            float radius, float thickness, int color, float alpha) {
        // Nearly invisible rings are skipped, including fully faded ones.
        if (alpha <= 0.01f) {
            return;
        }
        float red = red(color);
        float green = green(color);
        float blue = blue(color);
        // Clamped so a thickness larger than the radius becomes a filled disc.
        float innerR = Math.max(0.0f, radius - thickness);
        for (int i = 0; i < RING_SIDES; i++) {
            float a0 = i * Mth.TWO_PI / RING_SIDES;
            float a1 = (i + 1) * Mth.TWO_PI / RING_SIDES;
            Vec3 d0 = a.scale(Mth.cos(a0)).add(b.scale(Mth.sin(a0)));
            Vec3 d1 = a.scale(Mth.cos(a1)).add(b.scale(Mth.sin(a1)));
            Vec3 i0 = center.add(d0.scale(innerR));
            Vec3 o0 = center.add(d0.scale(radius));
            Vec3 o1 = center.add(d1.scale(radius));
            Vec3 i1 = center.add(d1.scale(innerR));
            LaserBeamRenderer.quad(out, matrix, i0, o0, o1, i1, red, green, blue, alpha);
            // The same quad is repeated with reversed winding so the ring shows from both sides
            // under back-face culling.
            LaserBeamRenderer.quad(out, matrix, i1, o1, o0, i0, red, green, blue, alpha);
        }
    }

    /** Thin line from {@code from} to {@code to} as a narrow column. */
    private static void line(VertexConsumer out, Matrix4f matrix, Vec3 from, Vec3 to,
            float halfWidth, int color, float alpha) {
        Vec3 along = to.subtract(from);
        // Degenerate rays are skipped, since normalising a zero vector gives no usable direction.
        if (along.lengthSqr() < 1.0e-6 || alpha <= 0.01f) {
            return;
        }
        Vec3[] uv = basis(along.normalize());
        cone(out, matrix, from, to, uv[0], uv[1], halfWidth, halfWidth, color, alpha);
    }

    /** Orthonormal basis perpendicular to {@code axis}. */
    private static Vec3[] basis(Vec3 axis) {
        // The helper must not be near-parallel to the axis, or the cross product would collapse to
        // zero. Vertical axes use the x axis instead.
        Vec3 helper = Math.abs(axis.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side = axis.cross(helper).normalize();
        // The axis must be a unit vector for the result to be orthonormal.
        return new Vec3[] {side, axis.cross(side).normalize()};
    }

    private static void cone(VertexConsumer out, Matrix4f matrix, Vec3 from, Vec3 to,
            Vec3 u, Vec3 v, float halfFrom, float halfTo, int color, float alpha) {
        LaserBeamRenderer.cone(out, matrix, from, to, u, v, halfFrom, halfTo,
                red(color), green(color), blue(color), alpha);
    }

    /** Tint towards white — used for the hot inner core. */
    private static int brighten(int color) {
        // Adds 153 per channel, capped at 255. For example, 0x2A4FD7 becomes 0xC3E8FF, and
        // 0xB88CFF becomes white.
        int r = Math.min(255, ((color >> 16) & 0xFF) + 153);
        int g = Math.min(255, ((color >> 8) & 0xFF) + 153);
        int b = Math.min(255, (color & 0xFF) + 153);
        return (r << 16) | (g << 8) | b;
    }

    /** Deterministic per-ray hash in [0, 1). */
    private static float hash(int n) {
        n = (n ^ 61) ^ (n >>> 16);
        n *= 9;
        n ^= n >>> 4;
        n *= 0x27d4eb2d;
        n ^= n >>> 15;
        // The low 24 bits over 2^24 map exactly into [0, 1) in float precision.
        return (n & 0xFFFFFF) / (float) (1 << 24);
    }

    private static float red(int color) {
        return ((color >> 16) & 0xFF) / 255f;
    }

    private static float green(int color) {
        return ((color >> 8) & 0xFF) / 255f;
    }

    private static float blue(int color) {
        return (color & 0xFF) / 255f;
    }

    private static float frac(float value) {
        // Uses floor, so negative values also land in [0, 1). For example, -0.25 gives 0.75.
        return value - Mth.floor(value);
    }

    private TierBeamRenderer() {}
}
