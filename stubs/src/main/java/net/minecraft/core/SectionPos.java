// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

/** A 16x16x16 section of a chunk, and conversions between block and section coordinates. */
public class SectionPos extends Vec3i {
    public static final int SECTION_BITS = 4;

    SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static SectionPos of(long packed) {
        return new SectionPos(x(packed), y(packed), z(packed));
    }

    public static int blockToSectionCoord(int block) {
        return block >> SECTION_BITS;
    }

    public static int blockToSectionCoord(double block) {
        return (int) Math.floor(block) >> SECTION_BITS;
    }

    public static int sectionToBlockCoord(int section) {
        return section << SECTION_BITS;
    }

    public static int sectionToBlockCoord(int section, int offset) {
        return sectionToBlockCoord(section) + offset;
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | (long) y & 0xFFFFFL | ((long) z & 0x3FFFFFL) << 20;
    }

    public static long asLong(BlockPos pos) {
        return asLong(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static int x(long packed) {
        return (int) (packed << 0 >> 42);
    }

    public static int y(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int z(long packed) {
        return (int) (packed << 22 >> 42);
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }
}
