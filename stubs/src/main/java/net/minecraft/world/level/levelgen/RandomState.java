// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/**
 * The seeded shape of a generator's terrain: surface height for the overworld, floor and roof
 * for the nether, islands for the end, all from smooth value noise of the seed.
 */
public final class RandomState {
    /**
     * Kind, and the hash, unit, noise, height and island methods below, have no counterpart in
     * Minecraft's RandomState.
     */
    public enum Kind { OVERWORLD, NETHER, END }

    private final Kind kind;
    private final long seed;
    private final Climate.Sampler sampler;
    private final NoiseRouter router;

    /**
     * Minecraft creates its RandomState from noise settings and a seed through RandomState.create;
     * here Kind picks one of three hand-written terrains, so shapes and heights differ from
     * vanilla worlds of the same seed.
     */
    public RandomState(Kind kind, long seed) {
        this.kind = kind;
        this.seed = seed;
        this.sampler = new Climate.Sampler(seed);
        // The router holds only the final density; Minecraft's router carries many more density
        // functions, such as continents, erosion and depth.
        this.router = new NoiseRouter(c -> density(c.blockX(), c.blockY(), c.blockZ()));
    }

    public Kind kind() { return kind; }

    public long seed() { return seed; }

    public Climate.Sampler sampler() { return sampler; }

    public NoiseRouter router() { return router; }

    /** A well-mixed 64-bit hash of the seed and up to three coordinates. */
    public long hash(long salt, int x, int y, int z) {
        long h = seed ^ salt * 0x9E3779B97F4A7C15L;
        h ^= x * 0xC2B2AE3D27D4EB4FL;
        h = Long.rotateLeft(h, 31) * 0x165667B19E3779F9L;
        h ^= y * 0xD6E8FEB86659FD93L;
        h = Long.rotateLeft(h, 27) * 0x9E3779B97F4A7C15L;
        h ^= z * 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    /** A uniform value in [0, 1) from the hash. */
    public double unit(long salt, int x, int y, int z) {
        return (hash(salt, x, y, z) >>> 11) * 0x1.0p-53;
    }

    /** Smooth 2D value noise in [0, 1) with the given cell size. */
    public double noise(long salt, int x, int z, int cell) {
        int cx = Math.floorDiv(x, cell);
        int cz = Math.floorDiv(z, cell);
        double fx = smooth((x - cx * (double) cell) / cell);
        double fz = smooth((z - cz * (double) cell) / cell);
        double a = unit(salt, cx, 0, cz);
        double b = unit(salt, cx + 1, 0, cz);
        double c = unit(salt, cx, 0, cz + 1);
        double d = unit(salt, cx + 1, 0, cz + 1);
        return lerp(lerp(a, b, fx), lerp(c, d, fx), fz);
    }

    private static double smooth(double t) { return t * t * (3 - 2 * t); }

    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    /** The overworld's top solid block in a column. */
    public int surfaceY(int x, int z) {
        return 64 + (int) Math.round((noise(1, x, z, 96) - 0.5) * 36 + (noise(2, x, z, 24) - 0.5) * 10);
    }

    /** The nether's cavern floor (top solid block) in a column. */
    public int netherFloorY(int x, int z) {
        return 30 + (int) Math.round(noise(3, x, z, 48) * 24);
    }

    /** The nether's cavern roof (lowest solid block of the roof) in a column. */
    public int netherRoofY(int x, int z) {
        return 96 + (int) Math.round(noise(4, x, z, 40) * 22);
    }

    /** The end island at a column as {bottom, top}, or null over the void. */
    public int[] endIsland(int x, int z) {
        double d = Math.sqrt((double) x * x + (double) z * z);
        if (d < 96) {
            double f = 1 - d / 96;
            return new int[]{(int) (64 - 40 * Math.sqrt(f)), 62 + (int) Math.round(4 * f)};
        }
        if (d < 700) return null;
        int cx = Math.floorDiv(x, 64);
        int cz = Math.floorDiv(z, 64);
        if (unit(5, cx, 0, cz) > 0.35) return null;
        double centreX = cx * 64 + 20 + unit(6, cx, 0, cz) * 24;
        double centreZ = cz * 64 + 20 + unit(7, cx, 0, cz) * 24;
        double radius = 8 + unit(8, cx, 0, cz) * 12;
        double e = Math.sqrt((x - centreX) * (x - centreX) + (z - centreZ) * (z - centreZ));
        if (e >= radius) return null;
        double f = 1 - e / radius;
        int top = 56 + (int) (unit(9, cx, 0, cz) * 12);
        return new int[]{top - (int) Math.round(radius * Math.sqrt(f)), top};
    }

    /** Positive inside solid terrain, negative in air or fluid. */
    public double density(int x, int y, int z) {
        return switch (kind) {
            case OVERWORLD -> (surfaceY(x, z) - y + 0.5) / 8;
            case NETHER -> {
                if (y < 0 || y > 127) yield -1;
                int floor = netherFloorY(x, z);
                int roof = netherRoofY(x, z);
                yield y <= floor ? (floor - y + 0.5) / 8 : y >= roof ? (y - roof + 0.5) / 8 : -Math.min(y - floor, roof - y) / 8.0;
            }
            case END -> {
                int[] island = endIsland(x, z);
                yield island == null ? -1 : Math.min(island[1] - y + 0.5, y - island[0] + 0.5) / 4;
            }
        };
    }
}
