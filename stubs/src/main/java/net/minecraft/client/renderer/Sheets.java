// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** Render types drawing from the block atlas. */
public final class Sheets {
    public static final Identifier BLOCKS_ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private static final RenderType CUTOUT_BLOCK_SHEET = RenderType.create("cutout_block_sheet",
            RenderSetup.builder(RenderPipelines.CUTOUT_BLOCK).withTexture("Sampler0", BLOCKS_ATLAS)
                    .useLightmap().useOverlay().createRenderSetup());

    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK_SHEET;
    }

    private Sheets() {
    }
}
