/*
 * Gathers beam vertices from many renderers over a frame into one static buffer. It replays them
 * in a single custom-geometry submission placed late in the event. Renderers call buffer() while
 * they draw, and the annotated listener flushes everything once per custom-geometry event.
 */
package com.zenrerel.client.render;

import com.zenrerel.ZenreRel;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * One frame-wide buffer for beams, rings and scan meshes. Renderers write position-and-colour
 * vertices into it, already transformed by their own pose, from wherever they draw in the frame;
 * the whole frame's beams are submitted together once, late, after every block entity and the
 * remote pads have drawn. They glow: colours add onto what is behind them.
 */
@EventBusSubscriber(modid = ZenreRel.MOD_ID, value = Dist.CLIENT)
public final class LateBeams {

    /** Collects this frame's beam vertices; emptied each time it is submitted. Render thread only. */
    private static final DeferredBuffers BEAMS = new DeferredBuffers();

    /**
     * The beam buffer: position and colour per vertex, four vertices per quad. Vertices must be
     * given in camera space (transformed by the caller's pose), as they are replayed untransformed.
     */
    public static VertexConsumer buffer() {
        // Every call hands out the consumer for the same lightning render type, so beams from
        // every caller land in one batch.
        return BEAMS.getBuffer(RenderTypes.lightning());
    }

    /**
     * Lowest priority, so the beams that other custom-geometry listeners draw in this event (the
     * remote pads) still make this frame.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void onSubmitCustomGeometry(final SubmitCustomGeometryEvent event) {
        // Replays the frame's collected beams through this event's collector. Vertices written
        // into buffer() after this point are not part of this submission.
        BEAMS.submit(event.getSubmitNodeCollector());
    }

    /**
     * Static-only holder; never instantiated.
     */
    private LateBeams() {
    }
}
