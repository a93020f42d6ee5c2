// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.jspecify.annotations.Nullable;

/** A kind of data an item stack (or a block entity's item form) can carry. */
public interface DataComponentType<T> {
    Codec<DataComponentType<?>> CODEC = Codec.lazyInitialized(BuiltInRegistries.DATA_COMPONENT_TYPE::byNameCodec);

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** How the value is saved; null for a transient component. */
    @Nullable Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    default boolean isTransient() {
        return codec() == null;
    }

    boolean ignoreSwapAnimation();

    class Builder<T> {
        private @Nullable Codec<T> codec;
        private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
        private boolean ignoreSwapAnimation;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public Builder<T> ignoreSwapAnimation() {
            this.ignoreSwapAnimation = true;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> c = codec;
            StreamCodec<? super RegistryFriendlyByteBuf, T> sc = streamCodec;
            // Without a stream codec this stub throws, while Minecraft builds one from the
            // persistent codec and fails only when that codec is missing too.
            if (sc == null) throw new IllegalStateException("Missing stream codec for component type");
            boolean ignore = ignoreSwapAnimation;
            return new DataComponentType<>() {
                public @Nullable Codec<T> codec() {
                    return c;
                }

                public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                    return sc;
                }

                public boolean ignoreSwapAnimation() {
                    return ignore;
                }

                @Override
                public String toString() {
                    Object id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                    return id != null ? id.toString() : "DataComponentType[unregistered]";
                }
            };
        }
    }
}
