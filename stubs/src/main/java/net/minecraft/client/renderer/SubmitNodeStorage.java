// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Keeps a frame's submissions in order and replays them into a buffer source when the frame draws. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private record CustomGeometry(PoseStack.Pose pose, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    private final List<CustomGeometry> customGeometry = new ArrayList<>();

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        // The pose is copied now: the caller goes on changing its stack after submitting.
        customGeometry.add(new CustomGeometry(poseStack.last().copy(), renderType, renderer));
    }

    /** How many submissions are waiting. */
    public int size() {
        return customGeometry.size();
    }

    /** Draws every submission into the source, in submission order, and forgets them. */
    public void drawInto(MultiBufferSource source) {
        List<CustomGeometry> pending = new ArrayList<>(customGeometry);
        customGeometry.clear();
        for (CustomGeometry geometry : pending) {
            geometry.renderer().render(geometry.pose(), source.getBuffer(geometry.renderType()));
        }
    }
}
