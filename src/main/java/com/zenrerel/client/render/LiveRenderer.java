/*
 * Lets subclasses draw block entities immediately within the game's extract-then-submit rendering.
 * extractRenderState runs first and stores the live block entity and the partial tick in the
 * state. submit then calls the subclass's render with them and replays what it drew into the
 * frame's collector. Because the state holds the block entity itself, render reads its fields at
 * submit time rather than from a snapshot, and subclasses implement only render.
 */
package com.zenrerel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A block-entity renderer that draws straight from the live block entity. The mod's renderers read
 * a great deal of animated state (flight phases, spins, beams), so instead of copying it into a
 * render state, the state keeps the block entity itself and the frame's partial tick, and
 * {@link #render} draws into {@link DeferredBuffers}, which are handed to the frame's collector
 * afterwards.
 */
public abstract class LiveRenderer<T extends BlockEntity> implements BlockEntityRenderer<T, LiveRenderer.State<T>> {

    /** The render state: the base fields plus the block entity and the partial tick. */
    public static class State<T extends BlockEntity> extends BlockEntityRenderState {
        /**
         * Null until extractRenderState fills it; a state fresh from createRenderState holds none.
         */
        @Nullable T blockEntity;
        /**
         * Kept so render can interpolate animation between ticks.
         */
        float partialTick;
    }

    /**
     * Draws the block entity in block-local space: the pose stack's origin is the block's corner.
     * Vertices go to {@code buffers}, which records them for the collector.
     */
    public abstract void render(T blockEntity, float partialTick, PoseStack poseStack,
                                MultiBufferSource buffers, int packedLight, int packedOverlay);

    @Override
    public State<T> createRenderState() {
        // An empty state, which extractRenderState fills.
        return new State<>();
    }

    @Override
    public void extractRenderState(T blockEntity, State<T> state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The base fields (position, block state, light) are filled as for any renderer.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, breakProgress);
        // Stored by reference, not copied, so render later sees whatever the block entity holds at
        // that moment.
        state.blockEntity = blockEntity;
        state.partialTick = partialTick;
    }

    @Override
    public void submit(State<T> state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // A state that was never extracted draws nothing.
        if (state.blockEntity == null) {
            return;
        }
        // Fresh buffers per block entity. The vertices are recorded already transformed by the
        // pose stack, so the collector replays them with an identity pose.
        DeferredBuffers buffers = new DeferredBuffers();
        // Light comes from the base fields filled during extraction, and no damage overlay is
        // passed.
        render(state.blockEntity, state.partialTick, poseStack, buffers, state.lightCoords, OverlayTexture.NO_OVERLAY);
        // The recorded vertices go to the collector right after drawing, so each block entity's
        // geometry is submitted on its own.
        buffers.submit(collector);
    }
}
