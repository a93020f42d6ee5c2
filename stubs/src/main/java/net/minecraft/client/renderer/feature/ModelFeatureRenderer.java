// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

/** Draws submitted models; here only its break-progress overlay description is used. */
public class ModelFeatureRenderer {
    /** The cracks drawn over a block being broken: progress 0..9 and the pose to draw them in. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
