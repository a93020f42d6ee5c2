/*
 * Names the three vanilla render types that the mod's passes draw with, each wrapped in a method
 * that says which pass it serves. Renderers thus pick a type by purpose, and changing a pass's
 * type means changing it here only.
 */
package com.zenrerel.client.render;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * The render types of the mod's own passes. All take entity-format vertices (position, colour,
 * uv, overlay, light, normal), and each is cached per texture by the game.
 */
public final class ModRenderTypes {

    /**
     * A casing face laid over a block face, such as the floor emblem on top of the controller: cut
     * out, and pulled towards the camera so it never fights the block face under it.
     */
    public static RenderType casing(Identifier texture) {
        return RenderTypes.entityCutoutZOffset(texture);
    }

    /**
     * Lights drawn over a casing that was drawn at the same place, such as the dish base's tier
     * lights: translucent, and lit by the light passed with each vertex, so a full-bright light
     * glows in the dark.
     */
    public static RenderType casingOverlay(Identifier texture) {
        // Being translucent, its light vertices blend over the casing drawn at the same place
        // rather than replacing it.
        return RenderTypes.entityTranslucentEmissive(texture);
    }

    /**
     * An additive glow: colours add onto what is behind, full bright, writing no depth. A dimmer
     * colour gives a fainter glow.
     */
    public static RenderType glow(Identifier texture) {
        // Since it writes no depth, glow quads never hide anything drawn after them.
        return RenderTypes.eyes(texture);
    }

    private ModRenderTypes() {
    }
}
