package com.zenrerel.content.asteroid;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

/**
 * Space cherries: which biomes grow them, and how far apart the fruiting ones are.
 *
 * <p>"Cherry biome" means the biome set tagged {@code ender_laser_quarry:space_cherry_biomes}.</p>
 */
public final class SpaceCherries {

    /** The biomes that grow the trees. */
    public static final TagKey<Biome> BIOMES =
            TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("ender_laser_quarry", "space_cherry_biomes"));

    private SpaceCherries() {}

    public static boolean grows(MinecraftServer server, Identifier biome) {
        return server.registryAccess()
                .lookupOrThrow(Registries.BIOME)
                .get(ResourceKey.create(Registries.BIOME, biome))
                .map(holder -> holder.is(BIOMES))
                .orElse(false);
    }

    /**
     * Distance until the next fruiter, drawn geometrically for a one-in-{@code oneIn} chance per step,
     * so that they do not stand at a regular pitch.
     */
    public static long nextGap(RandomSource random, int oneIn) {
        // One in 1 or less means every step fruits.
        if (oneIn <= 1) {
            return 1;
        }
        // 1 - nextDouble lies in (0, 1], so log never receives zero.
        double u = 1.0 - random.nextDouble();
        // Inverse of the geometric distribution. With oneIn 4 and u 0.5, log(0.5)/log(0.75) ≈
        // 2.41, which rounds up to 3. u = 1 yields 0, which max raises to 1.
        return Math.max(1, (long) Math.ceil(Math.log(u) / Math.log1p(-1.0 / oneIn)));
    }
}
