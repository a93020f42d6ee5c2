// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** A baked part holding its quads by cull side; also usable as a single-part block model. */
public record SimpleModelWrapper(Map<Direction, List<BakedQuad>> culled, List<BakedQuad> unculled,
                                 boolean useAmbientOcclusion) implements BlockStateModelPart, BlockStateModel {

    @Override
    public List<BakedQuad> getQuads(@Nullable Direction side) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
        output.add(this);
    }

    /**
     * The model the game falls back to when a model file is missing: a full cube, each face culled
     * against its own side. No model files ship here, so every block and standalone model is this.
     */
    public static SimpleModelWrapper missing() {
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values()) {
            faces.put(side, List.of(cubeFace(side)));
        }
        return new SimpleModelWrapper(faces, List.of(), true);
    }

    /** The unit cube's face on one side, corners counter-clockwise seen from outside. */
    private static BakedQuad cubeFace(Direction side) {
        float[][] c = switch (side) {
            case DOWN -> new float[][] {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
            case UP -> new float[][] {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
            case NORTH -> new float[][] {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
            case SOUTH -> new float[][] {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
            case WEST -> new float[][] {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
            case EAST -> new float[][] {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
        };
        List<Vector3f> p = new ArrayList<>();
        for (float[] v : c) {
            p.add(new Vector3f(v[0], v[1], v[2]));
        }
        return new BakedQuad(p.get(0), p.get(1), p.get(2), p.get(3),
                BakedQuad.packUV(0, 0), BakedQuad.packUV(0, 1), BakedQuad.packUV(1, 1), BakedQuad.packUV(1, 0),
                side, -1);
    }
}
