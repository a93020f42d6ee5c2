// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Components as data: a plain string is literal text; a map holds {@code text} or
 * {@code translate} (+ {@code with}, {@code fallback}), the style fields and {@code extra}.
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            // The prefix argument is ignored here, whereas Minecraft's codec merges its output
            // into the prefix.
            return encodeComponent(input, ops);
        }

        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return decodeComponent(ops, input).map(c -> Pair.of(c, input));
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);
    public static final StreamCodec<ByteBuf, Component> TRUSTED_CONTEXT_FREE_STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    private ComponentSerialization() {
    }

    private static <T> DataResult<T> encodeComponent(Component component, DynamicOps<T> ops) {
        ComponentContents contents = component.getContents();
        if (contents instanceof PlainTextContents plain && component.getStyle().isEmpty() && component.getSiblings().isEmpty()) {
            return DataResult.success(ops.createString(plain.text()));
        }
        RecordBuilder<T> map = ops.mapBuilder();
        if (contents instanceof TranslatableContents t) {
            map.add("translate", ops.createString(t.getKey()));
            if (t.getFallback() != null) map.add("fallback", ops.createString(t.getFallback()));
            if (t.getArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object arg : t.getArgs()) {
                    if (arg instanceof Component c) {
                        DataResult<T> r = encodeComponent(c, ops);
                        if (r.isError()) return r;
                        args.add(r.getOrThrow());
                    } else {
                        // Any argument that is not a component becomes a string here, whereas
                        // Minecraft keeps number and boolean arguments as primitives.
                        args.add(ops.createString(String.valueOf(arg)));
                    }
                }
                map.add("with", ops.createList(args.stream()));
            }
        } else if (contents instanceof PlainTextContents plain) {
            map.add("text", ops.createString(plain.text()));
        } else {
            // Contents other than plain or translatable text are flattened to their string,
            // whereas Minecraft writes the fields of each contents type.
            map.add("text", ops.createString(component.getString()));
        }
        map = Style.Serializer.MAP_CODEC.encode(component.getStyle(), ops, map);
        if (!component.getSiblings().isEmpty()) {
            List<T> extra = new ArrayList<>();
            for (Component sibling : component.getSiblings()) {
                DataResult<T> r = encodeComponent(sibling, ops);
                if (r.isError()) return r;
                extra.add(r.getOrThrow());
            }
            map.add("extra", ops.createList(extra.stream()));
        }
        return map.build(ops.empty());
    }

    private static <T> DataResult<Component> decodeComponent(DynamicOps<T> ops, T input) {
        DataResult<String> string = ops.getStringValue(input);
        if (string.isSuccess()) return DataResult.success(Component.literal(string.getOrThrow()));
        DataResult<java.util.stream.Stream<T>> list = ops.getStream(input);
        if (list.isSuccess()) {
            List<T> all = list.getOrThrow().toList();
            if (all.isEmpty()) return DataResult.error(() -> "Empty component list");
            DataResult<Component> first = decodeComponent(ops, all.getFirst());
            if (first.isError()) return first;
            MutableComponent out = first.getOrThrow().copy();
            for (T t : all.subList(1, all.size())) {
                DataResult<Component> r = decodeComponent(ops, t);
                if (r.isError()) return r;
                out.append(r.getOrThrow());
            }
            return DataResult.success(out);
        }
        return ops.getMap(input).flatMap(map -> decodeMap(ops, map));
    }

    private static <T> DataResult<Component> decodeMap(DynamicOps<T> ops, MapLike<T> map) {
        MutableComponent out;
        T translate = map.get("translate");
        if (translate != null) {
            // A translate value that is not a string becomes an empty key here, whereas Minecraft
            // fails the decode.
            String key = ops.getStringValue(translate).result().orElse("");
            String fallback = Optional.ofNullable(map.get("fallback")).flatMap(f -> ops.getStringValue(f).result()).orElse(null);
            List<Object> args = new ArrayList<>();
            T with = map.get("with");
            if (with != null) {
                for (T arg : ops.getStream(with).result().map(java.util.stream.Stream::toList).orElse(List.of())) {
                    // A number or boolean argument fails here, because decodeComponent accepts
                    // only strings, lists and maps, whereas Minecraft decodes such primitive
                    // arguments.
                    DataResult<String> s = ops.getStringValue(arg);
                    if (s.isSuccess()) {
                        args.add(s.getOrThrow());
                    } else {
                        DataResult<Component> c = decodeComponent(ops, arg);
                        if (c.isError()) return c;
                        args.add(c.getOrThrow());
                    }
                }
            }
            out = Component.translatableWithFallback(key, fallback, args.toArray());
        } else {
            T text = map.get("text");
            if (text == null) return DataResult.error(() -> "Component has neither text nor translate");
            out = Component.literal(ops.getStringValue(text).result().orElse(""));
        }
        DataResult<Style> style = Style.Serializer.MAP_CODEC.decode(ops, map);
        if (style.isError()) return style.map(s -> out);
        out.setStyle(style.getOrThrow());
        T extra = map.get("extra");
        if (extra != null) {
            for (T t : ops.getStream(extra).result().map(java.util.stream.Stream::toList).orElse(List.of())) {
                DataResult<Component> r = decodeComponent(ops, t);
                if (r.isError()) return r;
                out.append(r.getOrThrow());
            }
        }
        return DataResult.success(out);
    }
}
