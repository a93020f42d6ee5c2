// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A special renderer that reads nothing from the stack. */
public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, boolean hasFoil,
                int outlineColor);

    @Override
    default void submit(@Nullable Void argument, PoseStack poseStack, SubmitNodeCollector collector, int light,
                        int overlay, boolean hasFoil, int outlineColor) {
        submit(poseStack, collector, light, overlay, hasFoil, outlineColor);
    }

    @Override
    default @Nullable Void extractArgument(ItemStack stack) {
        return null;
    }

    interface Unbaked extends SpecialModelRenderer.Unbaked {
        @Override
        @Nullable SpecialModelRenderer<Void> bake(BakingContext context);
    }
}
