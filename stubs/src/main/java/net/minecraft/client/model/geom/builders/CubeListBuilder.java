// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Collects the boxes of one part; texOffs sets where the next boxes take their texture from. */
public class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int x, int y) {
        xTexOffs = x;
        yTexOffs = y;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, x, y, z, width, height, depth, 0, 0, 0, false));
        return this;
    }

    public List<CubeDefinition> getCubes() {
        return List.copyOf(cubes);
    }
}
