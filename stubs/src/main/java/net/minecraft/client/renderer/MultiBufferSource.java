// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Hands out one vertex buffer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** A source whose buffers record what they receive, grouped by render type in first-use order. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public BufferBuilder getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, t -> new BufferBuilder());
        }

        /** Every render type drawn into so far, with its buffer. */
        public Map<RenderType, BufferBuilder> buffers() {
            return buffers;
        }

        /** The vertices recorded for one render type (empty if none). */
        public List<BufferBuilder.Vertex> vertices(RenderType renderType) {
            BufferBuilder buffer = buffers.get(renderType);
            return buffer == null ? List.of() : buffer.vertices();
        }

        /** Drops everything recorded: the game draws and clears its buffers at this point. */
        public void endBatch() {
            buffers.clear();
        }
    }
}
