// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import java.util.function.Function;

/** The particle types the mod shows. */
public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", true);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType SMALL_FLAME = register("small_flame", false);
    public static final SimpleParticleType FIREWORK = register("firework", false);
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
    public static final ParticleType<ColorParticleOption> FLASH = register("flash", false,
            ColorParticleOption::codec, ColorParticleOption::streamCodec);

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleOptions> ParticleType<T> register(String name, boolean overrideLimiter,
            Function<ParticleType<T>, MapCodec<T>> codec,
            Function<ParticleType<T>, StreamCodec<? super RegistryFriendlyByteBuf, T>> streamCodec) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new ParticleType<T>(overrideLimiter) {
            public MapCodec<T> codec() {
                return codec.apply(this);
            }

            public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                return streamCodec.apply(this);
            }
        });
    }
}
