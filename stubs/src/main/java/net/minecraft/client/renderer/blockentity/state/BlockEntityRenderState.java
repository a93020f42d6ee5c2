// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** What a block-entity renderer draws from, copied out of the block entity once a frame. */
public class BlockEntityRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
    public @Nullable BlockState blockState;
    public @Nullable BlockEntityType<?> blockEntityType;
    public int lightCoords;
    public ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress;

    /** Copies what every block entity has: position, state, type and light. */
    public static void extractBase(BlockEntity blockEntity, BlockEntityRenderState state,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockState = blockEntity.getBlockState();
        state.blockEntityType = blockEntity.getType();
        state.lightCoords = blockEntity.getLevel() != null
                ? LevelRenderer.getLightCoords(blockEntity.getLevel(), blockEntity.getBlockPos())
                : LightTexture.FULL_BRIGHT;
        state.breakProgress = breakProgress;
    }
}
