// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** {@link DynamicOps} over {@link Tag}: codecs write and read NBT through it. */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    public Tag empty() {
        return EndTag.INSTANCE;
    }

    public Tag createNumeric(Number value) {
        return DoubleTag.valueOf(value.doubleValue());
    }

    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    public Tag createList(Stream<Tag> input) {
        ListTag list = new ListTag();
        input.forEach(list::add);
        return list;
    }

    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(p -> tag.put(p.getFirst().asString().orElseThrow(() -> new IllegalArgumentException("Key is not a string: " + p.getFirst())), p.getSecond()));
        return tag;
    }

    @Override
    public Tag createByteList(ByteBuffer input) {
        byte[] bytes = new byte[input.limit()];
        input.get(0, bytes);
        return new ByteArrayTag(bytes);
    }

    @Override
    public Tag createIntList(IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    @Override
    public Tag createLongList(LongStream input) {
        return new LongArrayTag(input.toArray());
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    public DataResult<String> getStringValue(Tag input) {
        return input.asString().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
    }

    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof CollectionTag c) {
            return DataResult.success(IntStream.range(0, c.size()).mapToObj(c::get));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<LongStream> getLongStream(Tag input) {
        if (input instanceof LongArrayTag a) return DataResult.success(LongStream.of(a.getAsLongArray()));
        return DynamicOps.super.getLongStream(input);
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.getAsIntArray()));
        return DynamicOps.super.getIntStream(input);
    }

    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) {
            return DataResult.success(c.entrySet().stream().map(e -> Pair.of((Tag) StringTag.valueOf(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Map<Tag, Tag> values) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) return DataResult.error(() -> "Not a map: " + map, map);
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        for (Map.Entry<Tag, Tag> e : values.entrySet()) {
            if (e.getKey().asString().isEmpty()) return DataResult.error(() -> "Key is not a string: " + e.getKey(), map);
            out.put(e.getKey().asString().get(), e.getValue());
        }
        return DataResult.success(out);
    }

    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        if (out == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        return switch (input) {
            case EndTag e -> out.empty();
            case ByteTag b -> out.createByte(b.value());
            case ShortTag s -> out.createShort(s.value());
            case IntTag i -> out.createInt(i.value());
            case LongTag l -> out.createLong(l.value());
            case FloatTag f -> out.createFloat(f.value());
            case DoubleTag d -> out.createDouble(d.value());
            case StringTag s -> out.createString(s.value());
            case ByteArrayTag a -> out.createByteList(ByteBuffer.wrap(a.getAsByteArray()));
            case IntArrayTag a -> out.createIntList(IntStream.of(a.getAsIntArray()));
            case LongArrayTag a -> out.createLongList(LongStream.of(a.getAsLongArray()));
            case ListTag l -> out.createList(l.stream().map(t -> convertTo(out, t)));
            case CompoundTag c -> {
                Map<U, U> map = new LinkedHashMap<>();
                c.entrySet().forEach(e -> map.put(out.createString(e.getKey()), convertTo(out, e.getValue())));
                yield out.createMap(map);
            }
            default -> out.empty();
        };
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
