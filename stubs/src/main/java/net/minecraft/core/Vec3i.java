// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.stream.IntStream;

/** An immutable integer vector. */
public class Vec3i implements Comparable<Vec3i> {
    public static final Codec<Vec3i> CODEC = Codec.INT_STREAM.comapFlatMap(
            s -> fixedSize(s, 3).map(a -> new Vec3i(a[0], a[1], a[2])),
            v -> IntStream.of(v.getX(), v.getY(), v.getZ()));
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);

    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * A stream longer than size fails here with no partial result, unlike the game's fixedSize,
     * which also hands back the first size ints as a partial result; a stream that is too short
     * fails with no partial result in both.
     */
    static DataResult<int[]> fixedSize(IntStream stream, int size) {
        int[] a = stream.limit(size + 1).toArray();
        return a.length == size ? DataResult.success(a) : DataResult.error(() -> "Input is not a list of " + size + " ints");
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    protected Vec3i setX(int x) {
        this.x = x;
        return this;
    }

    protected Vec3i setY(int y) {
        this.y = y;
        return this;
    }

    protected Vec3i setZ(int z) {
        this.z = z;
        return this;
    }

    public Vec3i offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz);
    }

    public Vec3i offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public Vec3i subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    public Vec3i multiply(int factor) {
        return factor == 1 ? this : new Vec3i(x * factor, y * factor, z * factor);
    }

    public Vec3i relative(Direction direction, int steps) {
        return steps == 0 ? this : new Vec3i(x + direction.getStepX() * steps, y + direction.getStepY() * steps, z + direction.getStepZ() * steps);
    }

    public Vec3i relative(Direction direction) {
        return relative(direction, 1);
    }

    public Vec3i above() {
        return relative(Direction.UP);
    }

    public Vec3i below() {
        return relative(Direction.DOWN);
    }

    public Vec3i north() {
        return relative(Direction.NORTH);
    }

    public Vec3i south() {
        return relative(Direction.SOUTH);
    }

    public Vec3i west() {
        return relative(Direction.WEST);
    }

    public Vec3i east() {
        return relative(Direction.EAST);
    }

    public Vec3i cross(Vec3i v) {
        return new Vec3i(y * v.getZ() - z * v.getY(), z * v.getX() - x * v.getZ(), x * v.getY() - y * v.getX());
    }

    public boolean closerThan(Vec3i v, double distance) {
        return distSqr(v) < distance * distance;
    }

    public double distSqr(Vec3i v) {
        return distToLowCornerSqr(v.getX(), v.getY(), v.getZ());
    }

    public double distToLowCornerSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i o) {
        if (y != o.getY()) return Integer.compare(y, o.getY());
        if (z != o.getZ()) return Integer.compare(z, o.getZ());
        return Integer.compare(x, o.getX());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
