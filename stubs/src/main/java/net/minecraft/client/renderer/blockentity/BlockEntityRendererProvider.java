// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes a block-entity renderer from the client's models. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /** What a renderer is built from. */
    record Context(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet,
                   Font font) {
        public ModelPart bakeLayer(ModelLayerLocation location) {
            return entityModelSet.bakeLayer(location);
        }
    }
}
