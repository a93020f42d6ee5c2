package com.zenrerel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Vertex recorder: geometry accumulates into one growable buffer per render
 *  type and is later submitted as custom geometry to a
 *  {@link SubmitNodeCollector}. */
public final class DeferredBuffers implements MultiBufferSource {

    /**
     * Insertion order keeps submission in the order each render type was first requested.
     */
    private final Map<RenderType, Recorder> recorders = new LinkedHashMap<>();

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        // Reuse a recorder (and its packed-vertex buffer) from a previous frame
        // when one is pooled, so steady-state rendering allocates nothing.
        return recorders.computeIfAbsent(renderType, t -> {
            // The pool is static and an unsynchronized ArrayDeque, so use it from a single thread
            // only.
            Recorder pooled = POOL.poll();
            return pooled != null ? pooled : new Recorder();
        });
    }

    /** Submits every non-empty recorder as custom geometry; each returns to the
     *  pool once replayed. Empty ones return immediately. */
    public void submit(SubmitNodeCollector collector) {
        for (var entry : recorders.entrySet()) {
            Recorder recorder = entry.getValue();
            // A recorder returns to the pool only after the collector replays it. If the callback
            // never runs, the recorder is simply not pooled.
            if (recorder.vertices > 0) {
                collector.submitCustomGeometry(IDENTITY, entry.getKey(),
                    (pose, buffer) -> { recorder.replay(buffer); release(recorder); });
            } else {
                release(recorder);
            }
        }
        // Recorders still waiting for replay are held only by their callbacks. Clearing the map
        // makes the next getBuffer start fresh or from the pool.
        recorders.clear();
    }

    // A cap, not a prune: a pooled recorder holds its once-grown vertex buffer,
    // so the render path does not allocate per vertex or per frame.
    private static final int POOL_LIMIT = 64;
    private static final ArrayDeque<Recorder> POOL = new ArrayDeque<>();

    private static void release(Recorder recorder) {
        // Resets the count but keeps the grown array for reuse. Once 64 recorders are pooled,
        // extras are dropped.
        recorder.vertices = 0;
        if (POOL.size() < POOL_LIMIT) POOL.push(recorder);
    }

    /** Stores vertices packed into one int array instead of an object per vertex, so
     *  recording allocates nothing per vertex. */
    private static final class Recorder implements VertexConsumer {
        /**
         * Per-vertex layout: 0–2 position, 3 color, 4–5 uv, 6–7 uv1, 8–9 uv2, 10–12 normal, 13
         * bitmask of the attributes that were set.
         */
        private static final int STRIDE = 14;
        private static final int COLOR = 1, UV = 2, UV1 = 4, UV2 = 8, NORMAL = 16;
        /**
         * Starts with room for 64 vertices and doubles as needed. A single doubling always
         * suffices because vertices arrive one at a time.
         */
        private int[] data = new int[STRIDE * 64];
        private int vertices;

        /**
         * Points at the latest vertex. An attribute setter called before any addVertex would index
         * at -14 and throw.
         */
        private int base() { return (vertices - 1) * STRIDE; }

        private void set(int bit) { data[base() + 13] |= bit; }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            if (vertices * STRIDE > data.length) data = Arrays.copyOf(data, data.length * 2);
            int b = base();
            // Zero the whole vertex record before use: arrays are reused, so attributes
            // left unset must not keep an earlier vertex's values.
            Arrays.fill(data, b, b + STRIDE, 0);
            data[b] = Float.floatToRawIntBits(x);
            data[b + 1] = Float.floatToRawIntBits(y);
            data[b + 2] = Float.floatToRawIntBits(z);
            return this;
        }

        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Packs the channels as ARGB, each clipped to 8 bits.
            return setColor((a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
        }

        @Override
        public VertexConsumer setColor(int color) {
            data[base() + 3] = color;
            set(COLOR);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            data[base() + 4] = Float.floatToRawIntBits(u);
            data[base() + 5] = Float.floatToRawIntBits(v);
            set(UV);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            data[base() + 6] = u;
            data[base() + 7] = v;
            set(UV1);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            data[base() + 8] = u;
            data[base() + 9] = v;
            set(UV2);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            data[base() + 10] = Float.floatToRawIntBits(x);
            data[base() + 11] = Float.floatToRawIntBits(y);
            data[base() + 12] = Float.floatToRawIntBits(z);
            set(NORMAL);
            return this;
        }

        // Line width is not recorded.
        public VertexConsumer setLineWidth(float width) { return this; }

        private float f(int index) { return Float.intBitsToFloat(data[index]); }

        void replay(VertexConsumer out) {
            for (int i = 0; i < vertices; i++) {
                int b = i * STRIDE;
                // Only attributes that were set are replayed, always in the order color, uv, uv1,
                // uv2, normal, whatever order they were recorded in.
                int mask = data[b + 13];
                out.addVertex(f(b), f(b + 1), f(b + 2));
                if ((mask & COLOR) != 0) out.setColor(data[b + 3]);
                if ((mask & UV) != 0) out.setUv(f(b + 4), f(b + 5));
                if ((mask & UV1) != 0) out.setUv1(data[b + 6], data[b + 7]);
                if ((mask & UV2) != 0) out.setUv2(data[b + 8], data[b + 9]);
                if ((mask & NORMAL) != 0) out.setNormal(f(b + 10), f(b + 11), f(b + 12));
            }
        }
    }

    // One shared identity pose stack for all submissions.
    private static final PoseStack IDENTITY = new PoseStack();
}
