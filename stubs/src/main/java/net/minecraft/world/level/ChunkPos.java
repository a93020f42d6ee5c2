// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A chunk's column coordinates. */
public record ChunkPos(int x, int z) {
    public static final ChunkPos ZERO = new ChunkPos(0, 0);

    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static long pack(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static ChunkPos unpack(long packed) {
        return new ChunkPos((int) packed, (int) (packed >>> 32));
    }

    public static int getX(long packed) { return (int) packed; }

    public static int getZ(long packed) { return (int) (packed >>> 32); }

    public long pack() { return pack(x, z); }

    public int getMinBlockX() { return x << 4; }

    public int getMinBlockZ() { return z << 4; }

    public int getMaxBlockX() { return (x << 4) + 15; }

    public int getMaxBlockZ() { return (z << 4) + 15; }

    public int getMiddleBlockX() { return (x << 4) + 7; }

    public int getMiddleBlockZ() { return (z << 4) + 7; }

    public int getBlockX(int offset) { return (x << 4) + offset; }

    public int getBlockZ(int offset) { return (z << 4) + offset; }

    public BlockPos getWorldPosition() { return new BlockPos(getMinBlockX(), 0, getMinBlockZ()); }

    public int getChessboardDistance(ChunkPos other) {
        return Math.max(Math.abs(x - other.x), Math.abs(z - other.z));
    }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
