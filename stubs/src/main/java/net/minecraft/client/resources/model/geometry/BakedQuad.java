// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/**
 * One baked face: four corners (in block units), their packed texture coordinates
 * (u in the high 32 bits, v in the low, as float bits), the side it faces and its tint index.
 */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3,
                        Direction direction, int tintIndex) {

    public Vector3fc position(int vertex) {
        return switch (vertex) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(vertex);
        };
    }

    public long packedUV(int vertex) {
        return switch (vertex) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            case 3 -> packedUV3;
            default -> throw new IndexOutOfBoundsException(vertex);
        };
    }

    public static long packUV(float u, float v) {
        return (long) Float.floatToRawIntBits(u) << 32 | Float.floatToRawIntBits(v) & 0xFFFFFFFFL;
    }
}
