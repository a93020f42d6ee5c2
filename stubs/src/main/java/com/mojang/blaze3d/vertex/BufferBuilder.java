// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the vertices it receives, so a caller can see the geometry a renderer emitted.
 * Attributes that were never set stay 0 (colour -1, white).
 */
public class BufferBuilder implements VertexConsumer {
    /** One recorded vertex. Colour is ARGB; overlay and light are packed as in the game. */
    public record Vertex(float x, float y, float z, int color, float u, float v,
                         int overlay, int light, float normalX, float normalY, float normalZ) {
    }

    /**
     * Every vertex is kept as a record in this list and never packed into bytes, unlike the game's
     * BufferBuilder, which writes each vertex into a byte buffer laid out by the vertex format it
     * is built with.
     */
    private final List<Vertex> vertices = new ArrayList<>();
    private float x, y, z, u, v, nx, ny, nz;
    private int color = -1, overlay, light;
    private boolean open;

    private void flush() {
        if (open) {
            vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
            open = false;
        }
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        flush();
        this.x = x;
        this.y = y;
        this.z = z;
        color = -1;
        u = v = nx = ny = nz = 0;
        overlay = light = 0;
        open = true;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        color = argb;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        overlay = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        light = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return this;
    }

    /** Every vertex received so far, in order. */
    public List<Vertex> vertices() {
        flush();
        return vertices;
    }

    public void clear() {
        open = false;
        vertices.clear();
    }
}
