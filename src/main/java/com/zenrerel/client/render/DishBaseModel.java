package com.zenrerel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A flat base slab, 3x3 blocks (48 px) across and 16 px tall, built face by face:
 * every cell gets its top and bottom, outer cells get their outward side walls,
 * except cells marked as ports, which leave their side walls open.
 *
 * <p>A stateless geometry helper. UV-mapped into a 192x64 texture.
 */
public final class DishBaseModel {

    /** Texture size the UV coordinates are fractions of. */
    private static final float TEX_WIDTH = 192f;
    private static final float TEX_HEIGHT = 64f;

    /** The slab's lowest x/z coordinate and its height, in pixels. */
    private static final float MIN = -24f, HEIGHT = 16f;

    /**
     * Emits the whole slab in the current pose. {@code topPorts} holds one flag per cell
     * (x-major within each z row); a flagged cell gets no side walls.
     */
    public static void render(PoseStack poseStack, VertexConsumer out,
                              int packedLight, int packedOverlay, int color,
                              boolean[] topPorts) {
        PoseStack.Pose pose = poseStack.last();
        for (int bx = -1; bx <= 1; bx++) {
            for (int bz = -1; bz <= 1; bz++) {
                // Example: bx = -1 spans -24..-8 and bx = 1 spans 8..24. Together the cells cover
                // -24..24, which is 48 px.
                float x0 = bx * 16 - 8, x1 = x0 + 16;
                float z0 = bz * 16 - 8, z1 = z0 + 16;
                quad(pose, out, packedLight, packedOverlay, color, Direction.UP,
                    x1, HEIGHT, z0, x0, HEIGHT, z0, x0, HEIGHT, z1, x1, HEIGHT, z1);
                quad(pose, out, packedLight, packedOverlay, color, Direction.DOWN,
                    x1, 0, z1, x0, 0, z1, x0, 0, z0, x1, 0, z0);
                // Index 0 is cell (-1, -1) and index 8 is cell (1, 1), so topPorts needs at least
                // 9 entries. A port still gets its top and bottom faces.
                if (topPorts[bx + 1 + (bz + 1) * 3]) continue;
                // Inner walls are never emitted, so the nine cells read as one closed slab.
                if (bx == -1) {
                    quad(pose, out, packedLight, packedOverlay, color, Direction.WEST,
                        x0, 0, z0, x0, 0, z1, x0, HEIGHT, z1, x0, HEIGHT, z0);
                }
                if (bx == 1) {
                    quad(pose, out, packedLight, packedOverlay, color, Direction.EAST,
                        x1, 0, z1, x1, 0, z0, x1, HEIGHT, z0, x1, HEIGHT, z1);
                }
                // NORTH/SOUTH-oriented faces, only the outer rim cells.
                if (bz == -1) {
                    quad(pose, out, packedLight, packedOverlay, color, Direction.NORTH,
                        x1, 0, z0, x0, 0, z0, x0, HEIGHT, z0, x1, HEIGHT, z0);
                }
                if (bz == 1) {
                    quad(pose, out, packedLight, packedOverlay, color, Direction.SOUTH,
                        x0, 0, z1, x1, 0, z1, x1, HEIGHT, z1, x0, HEIGHT, z1);
                }
            }
        }
    }

    /** Emits one face as four vertices sharing the face's transformed normal. */
    private static void quad(PoseStack.Pose pose, VertexConsumer out,
                             int packedLight, int packedOverlay, int color, Direction face,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        // The normal goes through the pose's normal matrix once per quad and is shared by all four
        // vertices.
        Vector3f normal = pose.transformNormal(face.step(), new Vector3f());
        Matrix4f matrix = pose.pose();
        vertex(matrix, out, packedLight, packedOverlay, color, face, normal, ax, ay, az);
        vertex(matrix, out, packedLight, packedOverlay, color, face, normal, bx, by, bz);
        vertex(matrix, out, packedLight, packedOverlay, color, face, normal, cx, cy, cz);
        vertex(matrix, out, packedLight, packedOverlay, color, face, normal, dx, dy, dz);
    }

    private static void vertex(Matrix4f matrix, VertexConsumer out,
                               int packedLight, int packedOverlay, int color, Direction face,
                               Vector3f normal, float x, float y, float z) {
        float u, v;
        switch (face) {
            // x - MIN and z - MIN run 0..48 and y runs 0..16. Example: the top corner at x = z =
            // -24 maps to u 96 and v 48, which is (0.5, 0.75). Side faces use the bottom strip, v
            // 48..64.
            case UP    -> { u = 96 + (x - MIN); v = 48 - (z - MIN); }
            case DOWN  -> { u = 48 + (x - MIN); v = 48 - (z - MIN); }
            case WEST  -> { u = 48 - (z - MIN); v = 48 + y; }
            case EAST  -> { u = 96 + (z - MIN); v = 48 + y; }
            case NORTH -> { u = 48 + (x - MIN); v = 48 + y; }
            default    -> { u = 192 - (x - MIN); v = 48 + y; }
        }
        // Pixels become blocks, so the slab spans -1.5..1.5 across and 0..1 in height.
        Vector3f pos = matrix.transformPosition(x / 16f, y / 16f, z / 16f, new Vector3f());
        out.addVertex(pos.x(), pos.y(), pos.z(), color,
            u / TEX_WIDTH, v / TEX_HEIGHT, packedOverlay, packedLight,
            normal.x(), normal.y(), normal.z());
    }

    private DishBaseModel() {}
}
