// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import java.util.stream.IntStream;

/** The position of a block. */
public class BlockPos extends Vec3i {
    public static final Codec<BlockPos> CODEC = Codec.INT_STREAM.comapFlatMap(
            s -> fixedSize(s, 3).map(a -> new BlockPos(a[0], a[1], a[2])),
            p -> IntStream.of(p.getX(), p.getY(), p.getZ()));
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, pos) -> buf.writeLong(pos.asLong()), buf -> BlockPos.of(buf.readLong()));
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    private static final int PACKED_HORIZONTAL_LENGTH = 26;
    private static final int PACKED_Y_LENGTH = 12;
    private static final long PACKED_X_MASK = (1L << PACKED_HORIZONTAL_LENGTH) - 1;
    private static final long PACKED_Y_MASK = (1L << PACKED_Y_LENGTH) - 1;
    private static final long PACKED_Z_MASK = (1L << PACKED_HORIZONTAL_LENGTH) - 1;
    private static final int Z_OFFSET = PACKED_Y_LENGTH;
    private static final int X_OFFSET = PACKED_Y_LENGTH + PACKED_HORIZONTAL_LENGTH;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.getX(), v.getY(), v.getZ());
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & PACKED_X_MASK) << X_OFFSET | ((long) y & PACKED_Y_MASK) | ((long) z & PACKED_Z_MASK) << Z_OFFSET;
    }

    public static int getX(long packed) {
        return (int) (packed << 64 - X_OFFSET - PACKED_HORIZONTAL_LENGTH >> 64 - PACKED_HORIZONTAL_LENGTH);
    }

    public static int getY(long packed) {
        return (int) (packed << 64 - PACKED_Y_LENGTH >> 64 - PACKED_Y_LENGTH);
    }

    public static int getZ(long packed) {
        return (int) (packed << 64 - Z_OFFSET - PACKED_HORIZONTAL_LENGTH >> 64 - PACKED_HORIZONTAL_LENGTH);
    }

    public static BlockPos of(long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    public static long offset(long packed, Direction direction) {
        return asLong(getX(packed) + direction.getStepX(), getY(packed) + direction.getStepY(), getZ(packed) + direction.getStepZ());
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Position position) {
        return containing(position.x(), position.y(), position.z());
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    @Override
    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(double dx, double dy, double dz) {
        return offset((int) dx, (int) dy, (int) dz);
    }

    @Override
    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    @Override
    public BlockPos subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    @Override
    public BlockPos multiply(int factor) {
        return factor == 1 ? this : new BlockPos(getX() * factor, getY() * factor, getZ() * factor);
    }

    @Override
    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    @Override
    public BlockPos relative(Direction direction, int steps) {
        return steps == 0 ? this : offset(direction.getStepX() * steps, direction.getStepY() * steps, direction.getStepZ() * steps);
    }

    public BlockPos relative(Direction.Axis axis, int steps) {
        return steps == 0 ? this : offset(axis.choose(steps, 0, 0), axis.choose(0, steps, 0), axis.choose(0, 0, steps));
    }

    @Override
    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos above(int n) {
        return relative(Direction.UP, n);
    }

    @Override
    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos below(int n) {
        return relative(Direction.DOWN, n);
    }

    @Override
    public BlockPos north() {
        return relative(Direction.NORTH);
    }

    public BlockPos north(int n) {
        return relative(Direction.NORTH, n);
    }

    @Override
    public BlockPos south() {
        return relative(Direction.SOUTH);
    }

    public BlockPos south(int n) {
        return relative(Direction.SOUTH, n);
    }

    @Override
    public BlockPos west() {
        return relative(Direction.WEST);
    }

    public BlockPos west(int n) {
        return relative(Direction.WEST, n);
    }

    @Override
    public BlockPos east() {
        return relative(Direction.EAST);
    }

    public BlockPos east(int n) {
        return relative(Direction.EAST, n);
    }

    @Override
    public BlockPos cross(Vec3i v) {
        return new BlockPos(getY() * v.getZ() - getZ() * v.getY(), getZ() * v.getX() - getX() * v.getZ(), getX() * v.getY() - getY() * v.getX());
    }

    public BlockPos immutable() {
        return this;
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }

    /** A position whose coordinates can change, for loops. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z) {
            this(Mth.floor(x), Mth.floor(y), Mth.floor(z));
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return super.offset(dx, dy, dz).immutable();
        }

        @Override
        public BlockPos multiply(int factor) {
            return super.multiply(factor).immutable();
        }

        @Override
        public BlockPos relative(Direction direction, int steps) {
            return super.relative(direction, steps).immutable();
        }

        @Override
        public BlockPos relative(Direction.Axis axis, int steps) {
            return super.relative(axis, steps).immutable();
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        public MutableBlockPos set(double x, double y, double z) {
            return set(Mth.floor(x), Mth.floor(y), Mth.floor(z));
        }

        public MutableBlockPos set(Vec3i v) {
            return set(v.getX(), v.getY(), v.getZ());
        }

        public MutableBlockPos set(long packed) {
            return set(getX(packed), getY(packed), getZ(packed));
        }

        public MutableBlockPos setWithOffset(Vec3i v, Direction direction) {
            return set(v.getX() + direction.getStepX(), v.getY() + direction.getStepY(), v.getZ() + direction.getStepZ());
        }

        public MutableBlockPos setWithOffset(Vec3i v, int dx, int dy, int dz) {
            return set(v.getX() + dx, v.getY() + dy, v.getZ() + dz);
        }

        public MutableBlockPos setWithOffset(Vec3i v, Vec3i offset) {
            return set(v.getX() + offset.getX(), v.getY() + offset.getY(), v.getZ() + offset.getZ());
        }

        public MutableBlockPos move(Direction direction) {
            return move(direction, 1);
        }

        public MutableBlockPos move(Direction direction, int steps) {
            return set(getX() + direction.getStepX() * steps, getY() + direction.getStepY() * steps, getZ() + direction.getStepZ() * steps);
        }

        public MutableBlockPos move(int dx, int dy, int dz) {
            return set(getX() + dx, getY() + dy, getZ() + dz);
        }

        public MutableBlockPos move(Vec3i v) {
            return move(v.getX(), v.getY(), v.getZ());
        }

        @Override
        public MutableBlockPos setX(int x) {
            super.setX(x);
            return this;
        }

        @Override
        public MutableBlockPos setY(int y) {
            super.setY(y);
            return this;
        }

        @Override
        public MutableBlockPos setZ(int z) {
            super.setZ(z);
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(this);
        }
    }
}
