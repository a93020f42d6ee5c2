// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/** The level's renderer; here only its light lookup. */
public class LevelRenderer {
    /**
     * Packed light at a position. There is no light engine here: a block open to the sky (at or above
     * the world surface) gets full sky light, one below it none; block light is 0.
     */
    public static int getLightCoords(Level level, BlockPos pos) {
        int sky = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) <= pos.getY() ? 15 : 0;
        return LightTexture.pack(0, sky);
    }
}
