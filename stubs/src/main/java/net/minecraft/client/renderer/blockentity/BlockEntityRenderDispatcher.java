// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Holds one renderer per block entity type and draws block entities with them. */
public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> byType = Map.of();

    /** Builds the renderers anew from the registered providers (the game does this on resource reload). */
    public void reload(EntityModelSet models, Font font) {
        byType = Map.copyOf(BlockEntityRenderers.createEntityRenderers(
                new BlockEntityRendererProvider.Context(this, models, font)));
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity, S extends BlockEntityRenderState> @Nullable BlockEntityRenderer<E, S> getRenderer(
            E blockEntity) {
        return (BlockEntityRenderer<E, S>) byType.get(blockEntity.getType());
    }

    /**
     * Extracts and submits one block entity, if it has a renderer and is in reach of the camera.
     * The pose stack is camera-relative; the block entity is drawn at its own position.
     */
    public <E extends BlockEntity, S extends BlockEntityRenderState> boolean submit(E blockEntity, float partialTick,
            PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        BlockEntityRenderer<E, S> renderer = getRenderer(blockEntity);
        // Drawing off screen only spares a block entity the view check (there is no view here), not the reach.
        if (renderer == null || !renderer.shouldRender(blockEntity, camera.pos)) {
            return false;
        }
        S state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTick, camera.pos, null);
        poseStack.pushPose();
        Vec3 at = Vec3.atLowerCornerOf(blockEntity.getBlockPos()).subtract(camera.pos);
        poseStack.translate(at.x, at.y, at.z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
        return true;
    }
}
