package com.zenrerel.client.render;

import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.dish.SatelliteDishBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/**
 * The dish as an item: the block model shrunk down, with the dish model on top of it in a fixed pose.
 */
public class SatelliteDishItemRenderer {

    /**
     * Scale of the whole item, applied about the block's centre so the base stays on the floor.
     */
    private static final float FIT = 0.36F;
    /** Tilt of the bowl toward the viewer, in degrees. */
    private static final float PITCH = 35.0F;

    private final SatelliteDishModel model;

    public SatelliteDishItemRenderer(EntityModelSet models) {
        this.model = new SatelliteDishModel(models.bakeLayer(SatelliteDishModel.LAYER));
    }

    public void render(
            SatelliteDishBlock block, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        QuarryTier tier = block.getTier();

        poseStack.pushPose();

        // Shrink about the block centre, keeping the base on the floor.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.scale(FIT, FIT, FIT);
        poseStack.translate(-0.5, 0.0, -0.5);
        ModelQuads.renderBlock(block.defaultBlockState(), poseStack.last(), buffers, light, overlay);

        // On top of the block, at the model's scale.
        poseStack.translate(0.5, 1.0, 0.5);
        float scale = 0.65F;
        poseStack.scale(scale, scale, scale);

        // Turn the bowl around and tilt it toward the viewer.
        model.yoke.yRot = Mth.PI;
        model.bowl.xRot = -PITCH * Mth.DEG_TO_RAD;
        // No emitter spin.
        model.emitter.zRot = 0.0F;

        // The emitter stays visible here and is drawn in the same cutout pass, without the glow
        // the placed dish gives it. This pass uses NO_OVERLAY, not the overlay argument.
        model.root.render(
                poseStack,
                buffers.getBuffer(RenderTypes.entityCutout(SatelliteDishRenderer.texture(tier))),
                light,
                OverlayTexture.NO_OVERLAY);

        poseStack.popPose();
    }
}
