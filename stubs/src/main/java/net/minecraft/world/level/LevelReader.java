// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/** A level as far as reading goes. */
public interface LevelReader extends BlockGetter {
    @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require);

    boolean hasChunk(int x, int z);

    int getHeight(Heightmap.Types type, int x, int z);

    boolean isClientSide();

    int getSeaLevel();

    DimensionType dimensionType();

    RegistryAccess registryAccess();

    default ChunkAccess getChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, true);
    }

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Whether the position is inside the build height and its chunk is loaded. */
    default boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }
}
