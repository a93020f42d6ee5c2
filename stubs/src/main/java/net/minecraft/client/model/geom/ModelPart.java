// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A posed part of a model: its boxes, its children, and a pose the renderer may change each frame.
 * Positions are in pixels (1/16 block); rendering emits every box face as a quad.
 */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** Moves the stack into this part's frame: offset, then rotation (Z, Y, X), then scale. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1 || yScale != 1 || zScale != 1) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, -1);
    }

    /** Draws this part and its visible children; a hidden part draws nothing, children included. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            PoseStack.Pose pose = poseStack.last();
            for (Cube cube : cubes) {
                cube.compile(pose, buffer, packedLight, packedOverlay, color);
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    /** A box: six faces with their texture coordinates already laid out. */
    public static final class Cube {
        private final Polygon[] polygons;

        /**
         * A box at (x, y, z) of the given size, grown by the three amounts on every side, textured
         * from (u, v) of a texture of the given size in the usual box layout.
         */
        public Cube(int u, int v, float x, float y, float z, float width, float height, float depth,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            float x0 = x - growX, y0 = y - growY, z0 = z - growZ;
            float x1 = x + width + growX, y1 = y + height + growY, z1 = z + depth + growZ;
            // Only the x bounds swap here; the game's box also reverses each mirrored face's
            // corner order.
            if (mirror) {
                float t = x1;
                x1 = x0;
                x0 = t;
            }
            // The eight corners, named by their low (0) or high (1) x, y, z.
            Vector3f c000 = new Vector3f(x0, y0, z0), c100 = new Vector3f(x1, y0, z0);
            Vector3f c110 = new Vector3f(x1, y1, z0), c010 = new Vector3f(x0, y1, z0);
            Vector3f c001 = new Vector3f(x0, y0, z1), c101 = new Vector3f(x1, y0, z1);
            Vector3f c111 = new Vector3f(x1, y1, z1), c011 = new Vector3f(x0, y1, z1);
            // Box layout: top row down and up faces, next row west, north, east, south.
            float u0 = u, u1 = u + depth, u2 = u + depth + width, u3 = u + depth + width + width;
            float u4 = u + depth + width + depth, u5 = u + depth + width + depth + width;
            float v0 = v, v1 = v + depth, v2 = v + depth + height;
            float s = mirror ? -1 : 1;
            polygons = new Polygon[] {
                new Polygon(new Vector3f[] {c101, c001, c000, c100}, u1, v0, u2, v1, texWidth, texHeight, new Vector3f(0, -1, 0)),
                new Polygon(new Vector3f[] {c110, c010, c011, c111}, u2, v1, u3, v0, texWidth, texHeight, new Vector3f(0, 1, 0)),
                new Polygon(new Vector3f[] {c000, c001, c011, c010}, u0, v1, u1, v2, texWidth, texHeight, new Vector3f(-s, 0, 0)),
                new Polygon(new Vector3f[] {c100, c000, c010, c110}, u1, v1, u2, v2, texWidth, texHeight, new Vector3f(0, 0, -1)),
                new Polygon(new Vector3f[] {c101, c100, c110, c111}, u2, v1, u4, v2, texWidth, texHeight, new Vector3f(s, 0, 0)),
                new Polygon(new Vector3f[] {c001, c101, c111, c011}, u4, v1, u5, v2, texWidth, texHeight, new Vector3f(0, 0, 1)),
            };
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            Vector3f p = new Vector3f();
            Vector3f n = new Vector3f();
            for (Polygon polygon : polygons) {
                pose.transformNormal(polygon.normal, n);
                for (Vertex vertex : polygon.vertices) {
                    pose.pose().transformPosition(vertex.x / 16.0F, vertex.y / 16.0F, vertex.z / 16.0F, p);
                    buffer.addVertex(p.x(), p.y(), p.z(), color, vertex.u, vertex.v,
                            packedOverlay, packedLight, n.x(), n.y(), n.z());
                }
            }
        }
    }

    /** One corner: position in pixels and texture coordinates (0..1). */
    private record Vertex(float x, float y, float z, float u, float v) {
    }

    /** A quad face of a box. */
    private record Polygon(Vertex[] vertices, Vector3f normal) {
        Polygon(Vector3f[] corners, float u0, float v0, float u1, float v1, float texWidth, float texHeight,
                Vector3f normal) {
            this(new Vertex[] {
                new Vertex(corners[0].x, corners[0].y, corners[0].z, u1 / texWidth, v0 / texHeight),
                new Vertex(corners[1].x, corners[1].y, corners[1].z, u0 / texWidth, v0 / texHeight),
                new Vertex(corners[2].x, corners[2].y, corners[2].z, u0 / texWidth, v1 / texHeight),
                new Vertex(corners[3].x, corners[3].y, corners[3].z, u1 / texWidth, v1 / texHeight),
            }, normal);
        }
    }
}
