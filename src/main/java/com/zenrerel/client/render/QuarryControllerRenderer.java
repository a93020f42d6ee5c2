/*
 * Draws a quarry controller each frame: the floor emblem through QuarryFloorOverlay, then a mast
 * chosen by the controller's tier with a tip on top. Models are standalone model keys whose files
 * come from modelId. They are fetched from the model manager on each draw and emitted through
 * ModelQuads into the cutout block sheet. The mast is turned about the block centre to match the
 * block's horizontal facing. renderMast is static and takes the mast key, state, facing and both
 * light values as arguments, so drawing a mast needs no block entity.
 */
package com.zenrerel.client.render;

import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * Draws the floor emblem under a quarry controller and the tier's mast with its tip above it.
 */
public class QuarryControllerRenderer extends LiveRenderer<QuarryControllerBlockEntity> {
    /**
     * Each key's name is the model file name under the block folder, as built by modelId.
     */
    private static final StandaloneModelKey<BlockStateModelPart> BASIC = model("quarry_controller_mast");
    private static final StandaloneModelKey<BlockStateModelPart> ENHANCED = model("enhanced_quarry_controller_mast");
    private static final StandaloneModelKey<BlockStateModelPart> ENDER = model("ender_quarry_controller_mast");
    private static final StandaloneModelKey<BlockStateModelPart> TIP = model("quarry_controller_mast_tip");
    public static final StandaloneModelKey<BlockStateModelPart> PAD_MAST =
            model("launch_pad_controller_mast");

    /**
     * All five keys in one list, the pad mast included.
     */
    public static final List<StandaloneModelKey<BlockStateModelPart>> MODELS =
            List.of(BASIC, ENHANCED, ENDER, TIP, PAD_MAST);

    /** The model file a key loads. */
    public static Identifier modelId(StandaloneModelKey<BlockStateModelPart> key) {
        // For example, TIP loads ender_laser_quarry:block/quarry_controller_mast_tip.
        return Identifier.fromNamespaceAndPath("ender_laser_quarry", "block/" + key.getName());
    }

    private static StandaloneModelKey<BlockStateModelPart> model(String name) {
        // The key's name comes from a lambda that returns the fixed string passed in.
        return new StandaloneModelKey<>(() -> name);
    }

    /**
     * The renderer keeps no fields; everything it draws is looked up on each call.
     */
    public QuarryControllerRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(QuarryControllerBlockEntity controller, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Both the floor overlay and the light lookup below read from the level, so nothing is
        // drawn without one.
        if (controller.getLevel() == null) {
            return;
        }
        QuarryFloorOverlay.render(controller.getLevel(), controller.getBlockPos(),
                QuarryFloorOverlay.Emblem.CONTROLLER, poseStack, buffers);

        BlockState state = controller.getBlockState();
        // A state without a horizontal facing is drawn as if facing north.
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
        QuarryTier tier = controller.getTier();
        // Only ENDER and ENHANCED have their own masts; any other tier value, null included, gets
        // the basic mast.
        StandaloneModelKey<BlockStateModelPart> mast =
                tier == QuarryTier.ENDER ? ENDER : tier == QuarryTier.ENHANCED ? ENHANCED : BASIC;

        // Light is sampled at the block above, since the mast reaches into it.
        int light = LevelRenderer.getLightCoords(controller.getLevel(), controller.getBlockPos().above());
        // The tip is drawn at full brightness while a pad is linked.
        int tipLight = controller.getPad() != null ? LightTexture.FULL_BRIGHT : light;
        // The mast uses the sampled light, while the tip may be full bright.
        renderMast(mast, state, facing, poseStack, buffers, light, tipLight);
    }

    /**
     * Draws a mast and the tip on top of it, turned to face {@code facing}.
     */
    public static void renderMast(StandaloneModelKey<BlockStateModelPart> mast, BlockState state, Direction facing,
                                  PoseStack poseStack, MultiBufferSource buffers, int light, int tipLight) {
        // Push and pop keep the rotation from leaking into whatever the caller draws next.
        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        // The rotation is made about the block centre by the surrounding translations. Facing
        // north, with a yaw of 180, gives 0 degrees, so the model is drawn as is; facing south,
        // with a yaw of 0, gives 180.
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot() + 180.0F));
        poseStack.translate(-0.5, 0.0, -0.5);
        renderModel(mast, state, poseStack, buffers, light);
        // The tip shares the mast's rotated pose, with its own light.
        renderModel(TIP, state, poseStack, buffers, tipLight);
        poseStack.popPose();
    }

    private static void renderModel(StandaloneModelKey<BlockStateModelPart> key, BlockState state,
                                    PoseStack poseStack, MultiBufferSource buffers, int light) {
        // ModelQuads.render returns without drawing when it is given a null part.
        ModelQuads.render(
                Minecraft.getInstance().getModelManager().getStandaloneModel(key),
                poseStack.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()),
                light, OverlayTexture.NO_OVERLAY);
    }

    @Override
    public AABB getRenderBoundingBox(QuarryControllerBlockEntity controller) {
        // The mast reaches one block above the controller.
        return new AABB(controller.getBlockPos()).expandTowards(0.0D, 1.0D, 0.0D);
    }
}
