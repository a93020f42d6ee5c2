// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/** One box as defined: texture origin, corner, size, growth and mirroring. */
public record CubeDefinition(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                             float growX, float growY, float growZ, boolean mirror) {
    public ModelPart.Cube bake(int texWidth, int texHeight) {
        return new ModelPart.Cube(texU, texV, x, y, z, width, height, depth, growX, growY, growZ, mirror,
                texWidth, texHeight);
    }
}
