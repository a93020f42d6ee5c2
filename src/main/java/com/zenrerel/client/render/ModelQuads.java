package com.zenrerel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Emits the baked quads of a model part, or of a whole blockstate model, into a buffer.
 */
public final class ModelQuads {
    private static final Direction[] SIDES = Direction.values();

    /**
     * This instance is shared by every call. render resets its colour, light and overlay first, so
     * nothing carries over between parts. Calls must not overlap.
     */
    private static final QuadInstance INSTANCE = new QuadInstance();

    /** {@link BlockStateModelPart} lists are collected into this one, which is reused. */
    private static final List<BlockStateModelPart> PARTS = new ArrayList<>();
    /** Reseeded with the same value before every use so model variants stay fixed. */
    private static final RandomSource RANDOM = RandomSource.create(42L);

    private ModelQuads() {}

    /**
     * Draws one part, its culled faces on every side and its unculled faces, untinted.
     */
    public static void render(@Nullable BlockStateModelPart part, PoseStack.Pose pose, VertexConsumer builder,
                              int light, int overlay) {
        if (part == null) {
            return;
        }

        QuadInstance quad = INSTANCE;
        // White leaves the texture colours unchanged.
        quad.setColor(0xFFFFFFFF);
        quad.setLightCoords(light);
        quad.setOverlayCoords(overlay);

        for (Direction direction : SIDES) {
            put(part, direction, pose, builder, quad);
        }
        // The null side holds the faces that are not culled against any neighbour.
        put(part, null, pose, builder, quad);
    }

    /**
     * Draws every part of a blockstate's model into the cutout block sheet.
     */
    public static void renderBlock(BlockState blockState, PoseStack.Pose pose, MultiBufferSource buffers,
                                   int light, int overlay) {
        // The list is reused, so without clearing it the parts of the previous block would be
        // drawn again.
        PARTS.clear();
        // With the same seed on every call, a blockstate with random variants picks the same one
        // each frame.
        RANDOM.setSeed(42L);

        Minecraft.getInstance().getModelManager().getBlockStateModelSet()
                .get(blockState)
                .collectParts(RANDOM, PARTS);

        // One buffer is fetched and shared by all parts.
        VertexConsumer builder = buffers.getBuffer(Sheets.cutoutBlockSheet());
        for (BlockStateModelPart part : PARTS) {
            render(part, pose, builder, light, overlay);
        }
    }

    private static void put(BlockStateModelPart part, @Nullable Direction direction, PoseStack.Pose pose,
                            VertexConsumer builder, QuadInstance quad) {
        for (BakedQuad baked : part.getQuads(direction)) {
            builder.putBakedQuad(pose, baked, quad);
        }
    }
}
