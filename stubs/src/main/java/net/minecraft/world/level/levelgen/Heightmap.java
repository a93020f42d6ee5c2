// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Per column of a chunk: one above the highest block that the type's predicate accepts. */
public class Heightmap {
    private final ChunkAccess chunk;
    private final Predicate<BlockState> isOpaque;
    private final int[] data = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.isOpaque = type.isOpaque();
        Arrays.fill(data, chunk.getMinY());
    }

    /** Recomputes every column from the chunk's blocks. */
    public void prime() {
        // Primes one type at a time; Minecraft primes through the static primeHeightmaps, filling
        // several types in one pass over the chunk.
        int top = chunk.getMinY() - 1;
        for (int i = chunk.getSections().length - 1; i >= 0; i--) {
            if (!chunk.getSection(i).hasOnlyAir()) {
                top = (chunk.getSectionYFromSectionIndex(i) << 4) + 15;
                break;
            }
        }
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int y = top;
                while (y >= chunk.getMinY() && !isOpaque.test(chunk.getBlockState(x, y, z))) y--;
                data[x + z * 16] = y + 1;
            }
        }
    }

    /** Takes a block change at chunk-local x, z into account; true when the column changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int first = getFirstAvailable(x, z);
        if (y <= first - 2) return false;
        if (isOpaque.test(state)) {
            if (y >= first) {
                data[x + z * 16] = y + 1;
                return true;
            }
        } else if (first - 1 == y) {
            for (int below = y - 1; below >= chunk.getMinY(); below--) {
                if (isOpaque.test(chunk.getBlockState(x, below, z))) {
                    data[x + z * 16] = below + 1;
                    return true;
                }
            }
            data[x + z * 16] = chunk.getMinY();
            return true;
        }
        return false;
    }

    public int getFirstAvailable(int x, int z) {
        // Masks x and z to 0..15; Minecraft indexes x + z * 16 without masking.
        return data[(x & 15) + (z & 15) * 16];
    }

    public enum Types implements StringRepresentable {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG", s -> !s.isAir()),
        WORLD_SURFACE("WORLD_SURFACE", s -> !s.isAir()),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", s -> s.blocksMotion()),
        OCEAN_FLOOR("OCEAN_FLOOR", s -> s.blocksMotion()),
        MOTION_BLOCKING("MOTION_BLOCKING", s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        /**
         * Leaves are told by the LEAVES tag here; Minecraft excludes states whose block is a
         * LeavesBlock.
         */
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES",
                s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

        private final String serializationKey;
        private final Predicate<BlockState> isOpaque;

        Types(String serializationKey, Predicate<BlockState> isOpaque) {
            this.serializationKey = serializationKey;
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() { return isOpaque; }

        @Override
        public String getSerializedName() { return serializationKey; }
    }
}
