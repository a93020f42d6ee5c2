package com.zenrerel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws a laser beam as two nested four sided prisms, a wide translucent tint and a bright core,
 * with a faint pulse on the outer width. Vertices go to the {@link LateBeams} buffer.
 */
public final class LaserBeamRenderer {
    private LaserBeamRenderer() {}

    public static void render(PoseStack poseStack, MultiBufferSource buffers,
                              Vec3 from, Vec3 to, int rgb, float width, float time) {
        Vec3 section = to.subtract(from);
        // Beams shorter than 0.01 blocks (a squared length under 0.0001) are skipped. Normalising
        // a near-zero vector would give a meaningless axis.
        if (section.lengthSqr() < 0.0001) {
            return;
        }

        Vec3 axis = section.normalize();
        // Any vector not parallel to the axis will do to build the cross section.
        Vec3 reference = Math.abs(axis.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // u is perpendicular to the axis, and v to both. Together they span the beam's cross
        // section.
        Vec3 u = axis.cross(reference).normalize();
        Vec3 v = axis.cross(u).normalize();

        float r = ((rgb >> 16) & 0xFF) / 255F;
        float g = ((rgb >> 8) & 0xFF) / 255F;
        float b = (rgb & 0xFF) / 255F;
        // The outer width swings between 0.85 and 1.15 times the given width. One swing takes
        // about 15.7 time units (2π / 0.4).
        float pulse = 1F + 0.15F * (float) Math.sin(time * 0.4F);

        VertexConsumer consumer = LateBeams.buffer();
        Matrix4f pose = poseStack.last().pose();

        // Drawn twice: a wider, dimmer tint and a tight, brighter core inside it.
        prism(consumer, pose, from, to, u, v, width * pulse, r, g, b, 0.35F);
        // The core is not pulsed. Each colour channel is lifted by 0.6 and capped at 1, so
        // 0x802000 becomes r 1.0, g 0.725, b 0.6.
        prism(consumer, pose, from, to, u, v, width * 0.35F,
                Math.min(1F, r + 0.6F), Math.min(1F, g + 0.6F), Math.min(1F, b + 0.6F), 0.9F);
    }

    /**
     * A prism is a cone with the same half width at both ends.
     */
    private static void prism(VertexConsumer consumer, Matrix4f pose, Vec3 from, Vec3 to,
                              Vec3 u, Vec3 v, float halfWidth,
                              float r, float g, float b, float a) {
        cone(consumer, pose, from, to, u, v, halfWidth, halfWidth, r, g, b, a);
    }

    /**
     * A four sided tube from {@code from} to {@code to}, spanned by {@code u} and {@code v}, with
     * its own half width at each end. Both windings of every quad are emitted so it shows from
     * either side.
     */
    static void cone(VertexConsumer consumer, Matrix4f pose, Vec3 from, Vec3 to,
                     Vec3 u, Vec3 v, float halfFrom, float halfTo,
                     float r, float g, float b, float a) {
        // These are the four corners of the square cross section, in order around it, so
        // neighbouring entries share an edge. Each corner lies one half width out along both u and
        // v.
        Vec3[] corners = {u.add(v), u.subtract(v), u.reverse().subtract(v), v.subtract(u)};

        for (int i = 0; i < 4; i++) {
            Vec3 s1 = corners[i];
            Vec3 s2 = corners[(i + 1) % 4];
            Vec3 a1 = from.add(s1.scale(halfFrom));
            Vec3 a2 = from.add(s2.scale(halfFrom));
            // The far end takes s2 before s1, so a1, a2, b1, b2 walk the rim of the side face
            // without crossing.
            Vec3 b1 = to.add(s2.scale(halfTo));
            Vec3 b2 = to.add(s1.scale(halfTo));

            quad(consumer, pose, a1, a2, b1, b2, r, g, b, a);
            // The same quad with reversed winding is the back face.
            quad(consumer, pose, b2, b1, a2, a1, r, g, b, a);
        }
    }

    static void quad(VertexConsumer consumer, Matrix4f pose, Vec3 a1, Vec3 a2, Vec3 b1, Vec3 b2,
                     float r, float g, float b, float a) {
        vertex(consumer, pose, a1, r, g, b, a);
        vertex(consumer, pose, a2, r, g, b, a);
        vertex(consumer, pose, b1, r, g, b, a);
        vertex(consumer, pose, b2, r, g, b, a);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Vec3 p,
                               float r, float g, float b, float a) {
        consumer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, a);
    }
}
