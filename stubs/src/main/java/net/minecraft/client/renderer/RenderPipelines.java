// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** The pipelines the render types here name. */
public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = of("pipeline/gui_textured");
    public static final RenderPipeline CUTOUT_BLOCK = of("pipeline/cutout");
    public static final RenderPipeline ENTITY_CUTOUT = of("pipeline/entity_cutout");
    public static final RenderPipeline ENTITY_CUTOUT_Z_OFFSET = of("pipeline/entity_cutout_z_offset");
    public static final RenderPipeline EYES = of("pipeline/eyes");
    public static final RenderPipeline ENTITY_TRANSLUCENT_EMISSIVE = of("pipeline/entity_translucent_emissive");
    public static final RenderPipeline LIGHTNING = of("pipeline/lightning");
    public static final RenderPipeline BEACON_BEAM_OPAQUE = of("pipeline/beacon_beam_opaque");
    public static final RenderPipeline BEACON_BEAM_TRANSLUCENT = of("pipeline/beacon_beam_translucent");

    /**
     * Each pipeline here is built from its identifier alone, unlike the game, whose pipelines also
     * carry shaders, a vertex format and blending.
     */
    private static RenderPipeline of(String path) {
        return new RenderPipeline(Identifier.withDefaultNamespace(path));
    }

    private RenderPipelines() {
    }
}
