// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** What a render type binds: its pipeline, textures by sampler name, and a few switches. */
public record RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, boolean useLightmap,
                          boolean useOverlay, boolean sortOnUpload) {

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private boolean useLightmap;
        private boolean useOverlay;
        private boolean sortOnUpload;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder useLightmap() {
            useLightmap = true;
            return this;
        }

        public Builder useOverlay() {
            useOverlay = true;
            return this;
        }

        public Builder sortOnUpload() {
            sortOnUpload = true;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, Map.copyOf(textures), useLightmap, useOverlay, sortOnUpload);
        }
    }
}
