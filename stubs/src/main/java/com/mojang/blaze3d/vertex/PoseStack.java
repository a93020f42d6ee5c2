// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** A stack of model transforms, each with its normal matrix, worked through JOML. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        last().scale(x, y, z);
    }

    public void mulPose(Quaternionfc rotation) {
        last().rotate(rotation);
    }

    public void mulPose(Matrix4fc matrix) {
        last().mulPose(matrix);
    }

    public void pushPose() {
        poses.addLast(last().copy());
    }

    public void popPose() {
        if (poses.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    /** One entry: the position matrix and the matrix that turns normals. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        public Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        /** Turns a normal by this pose and normalises it. */
        public Vector3f transformNormal(Vector3fc normal, Vector3f dest) {
            return this.normal.transform(normal, dest).normalize();
        }

        public Vector3f transformNormal(float x, float y, float z, Vector3f dest) {
            return this.normal.transform(x, y, z, dest).normalize();
        }

        public void translate(float x, float y, float z) {
            pose.translate(x, y, z);
        }

        public void scale(float x, float y, float z) {
            pose.scale(x, y, z);
            if (x == y && y == z) {
                if (x < 0) normal.scale(-1);
            } else {
                normal.scale(1f / x, 1f / y, 1f / z);
            }
        }

        public void rotate(Quaternionfc rotation) {
            pose.rotate(rotation);
            normal.rotate(rotation);
        }

        public void mulPose(Matrix4fc matrix) {
            pose.mul(matrix);
            pose.normal(normal);
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }
    }
}
