// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** The game's render types by purpose. */
public final class RenderTypes {
    /**
     * Each call here builds a new RenderType, equal by value to earlier ones for the same texture;
     * the game memoizes these by texture and hands back one shared instance.
     */
    private static RenderType entity(String name, RenderPipeline pipeline, Identifier texture) {
        return RenderType.create(name, RenderSetup.builder(pipeline).withTexture("Sampler0", texture)
                .useLightmap().useOverlay().createRenderSetup());
    }

    public static RenderType entityCutout(Identifier texture) {
        return entity("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture);
    }

    /** Entity cutout drawn pulled towards the camera, so a decal on a face does not fight with it. */
    public static RenderType entityCutoutZOffset(Identifier texture) {
        return entity("entity_cutout_z_offset", RenderPipelines.ENTITY_CUTOUT_Z_OFFSET, texture);
    }

    /** Added on top at full brightness, writing no depth (the glowing eyes layer). */
    public static RenderType eyes(Identifier texture) {
        return RenderType.create("eyes", RenderSetup.builder(RenderPipelines.EYES).withTexture("Sampler0", texture)
                .sortOnUpload().createRenderSetup());
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return entity("entity_translucent_emissive", RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE, texture);
    }

    public static RenderType beaconBeam(Identifier texture, boolean translucent) {
        RenderSetup.Builder setup = RenderSetup.builder(translucent
                ? RenderPipelines.BEACON_BEAM_TRANSLUCENT : RenderPipelines.BEACON_BEAM_OPAQUE)
                .withTexture("Sampler0", texture);
        if (translucent) {
            setup.sortOnUpload();
        }
        return RenderType.create("beacon_beam", setup.createRenderSetup());
    }

    /** Position and colour only, added on top, writing no depth (lightning bolts). */
    public static RenderType lightning() {
        return RenderType.create("lightning", RenderSetup.builder(RenderPipelines.LIGHTNING)
                .sortOnUpload().createRenderSetup());
    }

    private RenderTypes() {
    }
}
