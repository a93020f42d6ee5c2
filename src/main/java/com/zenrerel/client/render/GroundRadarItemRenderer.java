package com.zenrerel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;

/** The ground radar's item form: its block with the radar model in rest pose on top. */
public class GroundRadarItemRenderer {

    private final GroundRadarModel model;
    private final Supplier<? extends Block> block;
    /** Scale of the radar model drawn above the block. */
    private final float antennaScale;
    /** Scale of the whole item around the block's center; 1 keeps the full size. */
    private final float fit;

    /** Rest pitch of the antenna, in degrees. */
    private static final float PITCH = 25f;

    public GroundRadarItemRenderer(EntityModelSet models, Supplier<? extends Block> block,
                                   float antennaScale, float fit) {
        // Each renderer bakes its own model, because render writes the part rotations and
        // visibility.
        this.model = new GroundRadarModel(models.bakeLayer(GroundRadarModel.LAYER));
        this.block = block;
        this.antennaScale = antennaScale;
        this.fit = fit;
    }

    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Block-center pivot for the fit scale; a no-op at fit 1.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.scale(fit, fit, fit);
        poseStack.translate(-0.5, 0.0, -0.5);

        // The block underneath.
        ModelQuads.renderBlock(block.get().defaultBlockState(), poseStack.last(), buffers, packedLight, packedOverlay);

        // This is the block's top in the fitted space, so the radar stays seated on the scaled
        // block.
        poseStack.translate(0.5, 1, 0.5);
        poseStack.scale(antennaScale, antennaScale, antennaScale);
        model.turret.yRot = Mth.PI;
        model.antenna.xRot = -PITCH * Mth.DEG_TO_RAD;
        // A hidden part is skipped by render, so the horn is left out of the cutout pass. It must
        // be visible again before its own pass below.
        model.horn.visible = false;
        model.root.render(poseStack, buffers.getBuffer(RenderTypes.entityCutout(GroundRadarRenderer.TEXTURE)),
            packedLight, OverlayTexture.NO_OVERLAY);
        model.horn.visible = true;
        // horn.render applies only the horn's own transform. Its parents are applied here in the
        // same order: root, turret, antenna.
        model.root.translateAndRotate(poseStack);
        model.turret.translateAndRotate(poseStack);
        model.antenna.translateAndRotate(poseStack);
        model.horn.render(poseStack, buffers.getBuffer(RenderTypes.entityTranslucentEmissive(GroundRadarRenderer.TEXTURE)),
            LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
