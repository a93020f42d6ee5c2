// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** Draws an item by code instead of a model file; the argument is read from the stack. */
public interface SpecialModelRenderer<T> {
    void submit(@Nullable T argument, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay,
                boolean hasFoil, int outlineColor);

    /** The corners of what it draws, for framing the item. */
    void getExtents(Consumer<Vector3fc> output);

    @Nullable T extractArgument(ItemStack stack);

    /** The renderer as an item model names it (by its codec's type); baked once models load. */
    interface Unbaked {
        @Nullable SpecialModelRenderer<?> bake(BakingContext context);

        MapCodec<? extends Unbaked> type();
    }

    /** What a renderer is baked from. */
    interface BakingContext {
        EntityModelSet entityModelSet();

        record Simple(EntityModelSet entityModelSet) implements BakingContext {
        }
    }
}
