// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Receives vertices one at a time; each attribute setter applies to the latest vertex. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    VertexConsumer setLineWidth(float width);

    /** Packed ARGB. */
    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f), (int) (alpha * 255f));
    }

    /** Packed light: block light in the low half, sky light in the high half. */
    default VertexConsumer setLight(int packedLight) {
        return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    default VertexConsumer setOverlay(int packedOverlay) {
        return setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    default VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x(), p.y(), p.z());
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, Vector3fc position) {
        return addVertex(pose, position.x(), position.y(), position.z());
    }

    default VertexConsumer addVertex(Vector3fc position) {
        return addVertex(position.x(), position.y(), position.z());
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.transformNormal(x, y, z, new Vector3f());
        return setNormal(n.x(), n.y(), n.z());
    }

    /** A whole vertex in one call. */
    default void addVertex(float x, float y, float z, int color, float u, float v,
                           int packedOverlay, int packedLight, float normalX, float normalY, float normalZ) {
        addVertex(x, y, z);
        setColor(color);
        setUv(u, v);
        setOverlay(packedOverlay);
        setLight(packedLight);
        setNormal(normalX, normalY, normalZ);
    }

    /** Emits the four corners of a baked quad, transformed by the pose and tinted by the instance. */
    default void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance) {
        Vector3f normal = pose.transformNormal(quad.direction().step(), new Vector3f());
        for (int i = 0; i < 4; i++) {
            Vector3f p = pose.pose().transformPosition(quad.position(i), new Vector3f());
            long uv = quad.packedUV(i);
            addVertex(p.x(), p.y(), p.z(), instance.color(),
                    Float.intBitsToFloat((int) (uv >> 32)), Float.intBitsToFloat((int) uv),
                    instance.overlayCoords(), instance.lightCoords(), normal.x(), normal.y(), normal.z());
        }
    }
}
