/*
 * Turns a block id named in an item model into a renderer for that item. The registration handler
 * ties the codec to the "machine_item" type, Unbaked decodes the block id, and bake looks the
 * block up and builds the renderer. The constructor sets up a dish renderer when the block is a
 * SatelliteDishBlock and a ground radar renderer otherwise. Each submit draws into a fresh
 * DeferredBuffers and only then passes the result to the collector.
 */
package com.zenrerel.client.render;

import com.zenrerel.ZenreRel;
import com.zenrerel.content.dish.SatelliteDishBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Item rendering for machines. The block named in the item model picks the renderer: a satellite
 * dish gets the dish renderer, anything else the ground radar renderer.
 */
@EventBusSubscriber(modid = "ender_laser_quarry", value = Dist.CLIENT)
public final class MachineItemRenderer implements NoDataSpecialModelRenderer {
    /**
     * Either dish and dishRenderer are both set and radarRenderer is null, or the reverse,
     * depending on the constructor branch taken.
     */
    private final @Nullable SatelliteDishBlock dish;
    private final @Nullable SatelliteDishItemRenderer dishRenderer;
    private final @Nullable GroundRadarItemRenderer radarRenderer;

    private MachineItemRenderer(BakingContext context, Block block) {
        if (block instanceof SatelliteDishBlock found) {
            this.dish = found;
            this.dishRenderer = new SatelliteDishItemRenderer(context.entityModelSet());
            this.radarRenderer = null;
        } else {
            this.dish = null;
            this.dishRenderer = null;
            // The radar renderer gets the block through a supplier that returns the block resolved
            // at bake time.
            this.radarRenderer = new GroundRadarItemRenderer(
                    context.entityModelSet(), () -> block, 1.0F, 0.48F);
        }
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay,
                       boolean hasFoil, int outlineColor) {
        // A new buffer set is made on each call, so nothing is carried over between items.
        DeferredBuffers buffers = new DeferredBuffers();

        if (dishRenderer != null && dish != null) {
            dishRenderer.render(dish, poseStack, buffers, light, overlay);
        } else if (radarRenderer != null) {
            radarRenderer.render(poseStack, buffers, light, overlay);
        }

        // This must come after the render call, because the renderers only write into the deferred
        // buffers and nothing reaches the collector until this hands them over.
        buffers.submit(collector);
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // The eight corners of the unit cube.
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i give x, y and z, so i = 5 (binary 101) yields the corner (1, 0,
            // 1).
            output.accept(new Vector3f(i & 1, (i >> 1) & 1, (i >> 2) & 1));
        }
    }

    public record Unbaked(Identifier block) implements NoDataSpecialModelRenderer.Unbaked {
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(i ->
                i.group(
                        Identifier.CODEC.fieldOf("block").forGetter(Unbaked::block)
                ).apply(i, Unbaked::new));

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @Nullable SpecialModelRenderer<Void> bake(BakingContext context) {
            // Whatever block the registry returns for the id decides which branch the constructor
            // takes.
            return new MachineItemRenderer(context, BuiltInRegistries.BLOCK.getValue(block));
        }
    }

    @SubscribeEvent
    public static void register(RegisterSpecialModelRendererEvent event) {
        // Item model files that use this type id are decoded through MAP_CODEC into an Unbaked.
        event.register(ZenreRel.rl("machine_item"), Unbaked.MAP_CODEC);
    }
}
