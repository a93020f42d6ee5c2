// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** The six faces of a block. */
public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", Axis.Y, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, "up", Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, "north", Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, "south", Axis.Z, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, "west", Axis.X, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, "east", Axis.X, new Vec3i(1, 0, 0));

    public static final StringRepresentable.EnumCodec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);
    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = ByteBufCodecs.idMapper(Direction::from3DDataValue, Direction::get3DDataValue);
    private static final Direction[] BY_3D = values();
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final Axis axis;
    private final Vec3i normal;
    private final Vector3fc normalVec3f;

    Direction(int data3d, int oppositeIndex, int data2d, String name, Axis axis, Vec3i normal) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axis = axis;
        this.normal = normal;
        this.normalVec3f = new Vector3f(normal.getX(), normal.getY(), normal.getZ());
    }

    public int get3DDataValue() {
        return data3d;
    }

    public Axis getAxis() {
        return axis;
    }

    public Direction getOpposite() {
        return BY_3D[oppositeIndex];
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    /** The unit normal as a float vector (do not change it). */
    public Vector3fc step() {
        return normalVec3f;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public float toYRot() {
        return (data2d & 3) * 90;
    }

    /**
     * Negative values wrap with floorMod here, so -1 gives EAST (index 5). Minecraft takes the
     * absolute value of value % 6, so -1 gives UP there. Values from 0 to 5 give the same face in
     * both.
     */
    public static Direction from3DDataValue(int value) {
        return BY_3D[Math.floorMod(value, BY_3D.length)];
    }

    /**
     * Negative values wrap with floorMod here, so -1 gives EAST (index 3). Minecraft takes the
     * absolute value of value % 4, so -1 gives WEST there. fromYRot masks with & 3 before calling
     * this, so it gets the same face in both.
     */
    public static Direction from2DDataValue(int value) {
        return BY_2D[Math.floorMod(value, BY_2D.length)];
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue(Mth.floor(yRot / 90.0 + 0.5) & 3);
    }

    public static @Nullable Direction byName(@Nullable String name) {
        return name == null ? null : CODEC.byName(name);
    }

    public static Stream<Direction> stream() {
        return Arrays.stream(BY_3D);
    }

    @Override
    public String toString() {
        return name;
    }

    /** The three axes. */
    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x") {
            public int choose(int x, int y, int z) {
                return x;
            }

            public double choose(double x, double y, double z) {
                return x;
            }
        },
        Y("y") {
            public int choose(int x, int y, int z) {
                return y;
            }

            public double choose(double x, double y, double z) {
                return y;
            }
        },
        Z("z") {
            public int choose(int x, int y, int z) {
                return z;
            }

            public double choose(double x, double y, double z) {
                return z;
            }
        };

        public static final StringRepresentable.EnumCodec<Axis> CODEC = StringRepresentable.fromEnum(Axis::values);
        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public abstract int choose(int x, int y, int z);

        public abstract double choose(double x, double y, double z);

        public boolean isHorizontal() {
            return this != Y;
        }

        public Plane getPlane() {
            return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        @Override
        public boolean test(@Nullable Direction direction) {
            return direction != null && direction.getAxis() == this;
        }

        public static @Nullable Axis byName(String name) {
            return CODEC.byName(name);
        }
    }

    /** The horizontal directions, or the vertical ones. */
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST), List.of(Axis.X, Axis.Z)),
        VERTICAL(List.of(UP, DOWN), List.of(Axis.Y));

        private final List<Direction> faces;
        private final List<Axis> axes;

        Plane(List<Direction> faces, List<Axis> axes) {
            this.faces = faces;
            this.axes = axes;
        }

        @Override
        public boolean test(@Nullable Direction direction) {
            return direction != null && direction.getAxis().getPlane() == this;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }

        public Stream<Direction> stream() {
            return faces.stream();
        }

        public int length() {
            return faces.size();
        }
    }
}
