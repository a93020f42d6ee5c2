/*
 * Holds a level's asteroids in a mutable list, hands out ids from a counter, and places each
 * asteroid on a square map. Changes made through setAnalyzed, remove, take, refresh and debugAdd
 * end with the owner's onChanged callback; load does not run it. refresh culls the list and then
 * tops it up, picking a biome by config chances and tags, a size from AsteroidSize.roll, and a
 * spot spaced by size. save and load keep both the list and the id counter.
 */
package com.zenrerel.content.asteroid;

import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.asteroid.sampling.BiomeSampleData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

import org.jetbrains.annotations.Nullable;

/**
 * The asteroids of one level, placed on a square map of {@link #MAP_UNITS} units per side.
 */
public final class AsteroidField {
    /** Width of the field's map in position units. */
    public static final int MAP_UNITS = 1000;

    /* Margin asteroids keep from the map's edges. */
    private static final int EDGE = 45;
    /**
     * Random positions findSpot tries before it returns null for one placement.
     */
    private static final int PLACE_ATTEMPTS = 60;

    /** When non-empty, the only biomes asteroids are drawn from. */
    public static final TagKey<Biome> ASTEROID_BIOMES = TagKey.create(
            Registries.BIOME, Identifier.fromNamespaceAndPath("ender_laser_quarry", "asteroid_biomes"));

    /** Biomes that roll three times as often. */
    public static final TagKey<Biome> FREQUENT_BIOMES = TagKey.create(
            Registries.BIOME, Identifier.fromNamespaceAndPath("ender_laser_quarry", "frequent_asteroid_biomes"));

    private final List<Asteroid> asteroids = new ArrayList<>();
    private final Runnable onChanged;
    private int nextId = 1;

    public AsteroidField(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public List<Asteroid> asteroids() {
        return Collections.unmodifiableList(asteroids);
    }

    public boolean isEmpty() {
        return asteroids.isEmpty();
    }

    public @Nullable Asteroid get(int id) {
        for (var asteroid : asteroids) {
            if (asteroid.id() == id) {
                return asteroid;
            }
        }
        return null;
    }

    /** Mark an asteroid as analyzed. */
    public void setAnalyzed(int id) {
        for (int i = 0; i < asteroids.size(); i++) {
            if (asteroids.get(i).id() == id) {
                asteroids.set(i, asteroids.get(i).withAnalyzed());
                onChanged.run();
                return;
            }
        }
    }

    /** Remove an asteroid from the field. */
    public void remove(int id) {
        // onChanged fires only when an asteroid was actually removed.
        if (asteroids.removeIf(asteroid -> asteroid.id() == id)) {
            onChanged.run();
        }
    }

    /** Debit an asteroid's remaining; an exhausted one vanishes from the field. */
    public long take(int id, long amount) {
        for (int i = 0; i < asteroids.size(); i++) {
            var asteroid = asteroids.get(i);
            if (asteroid.id() == id) {
                // The debit is capped at what remains: taking 500 from an asteroid with 300 left
                // returns 300 and removes it, while taking 100 leaves 200. An unknown id returns 0
                // without firing onChanged.
                long taken = Math.min(amount, asteroid.remaining());
                if (asteroid.remaining() - taken <= 0) {
                    asteroids.remove(i);
                } else {
                    asteroids.set(i, asteroid.withRemaining(asteroid.remaining() - taken));
                }
                onChanged.run();
                return taken;
            }
        }
        return 0;
    }

    /**
     * Keep the field populated up to the config cap. Unstarted, unanalyzed asteroids that the
     * predicate does not keep are dropped and replaced; started and analyzed ones persist.
     */
    public void refresh(ServerLevel level, RandomSource random, IntPredicate survives) {
        // Culling comes first so the freed count and map room go to new asteroids; a started or
        // analyzed asteroid stays whatever the predicate says.
        asteroids.removeIf(a -> !a.isStarted() && !a.analyzed() && !survives.test(a.id()));

        int wanted = QuarryConfig.VOID_ASTEROIDS.get();
        // The loop stops at the cap or after wanted*2 tries, so failed placements cannot spin
        // forever: with a cap of 10 and 4 kept, at most 20 tries can add the missing 6.
        for (int i = 0; asteroids.size() < wanted && i < wanted * 2; i++) {
            var biome = pickBiome(level, random);
            if (biome == null) {
                break;
            }
            var size = AsteroidSize.roll(random);
            int[] at = findSpot(random, size);
            // A crowded map skips this try, and the size is rolled again on the next one.
            if (at == null) {
                continue;
            }
            // A new asteroid starts full, with total equal to remaining, so it counts as unstarted
            // until mined.
            long total = size.blocks();
            asteroids.add(new Asteroid(
                    nextId++,
                    biome.unwrapKey().orElseThrow().identifier(),
                    size,
                    total,
                    total,
                    at[0],
                    at[1],
                    random.nextLong(),
                    false));
        }
        onChanged.run();
    }

    /** Debug spawn at a fixed position, ignoring the field's population cap and spacing. */
    public Asteroid debugAdd(Identifier biome, long remaining) {
        // Always SMALL at the map centre with seed 0; findSpot is not consulted, so it may overlap
        // others.
        var asteroid = new Asteroid(nextId++, biome, AsteroidSize.SMALL, remaining, remaining, 500, 500, 0, false);
        asteroids.add(asteroid);
        onChanged.run();
        return asteroid;
    }

    /* Frequent biomes roll three times as often. A non-empty asteroid biome tag limits the
     * candidates to its members (otherwise every biome but the void qualifies), and biomes
     * whose sampling is known to fail are skipped. */
    private static @Nullable Holder<Biome> pickBiome(ServerLevel level, RandomSource random) {
        var registry = level.registryAccess().lookupOrThrow(Registries.BIOME);

        var overworld = new ArrayList<Holder<Biome>>();
        var nether = new ArrayList<Holder<Biome>>();
        var end = new ArrayList<Holder<Biome>>();
        // When explicit is true, the void can also be a candidate if the tag lists it, since the
        // void check is made only in the other branch.
        boolean explicit =
                registry.get(ASTEROID_BIOMES).map(set -> set.size() > 0).orElse(false);
        registry.listElements().forEach(holder -> {
            if (explicit ? !holder.is(ASTEROID_BIOMES) : holder.is(Biomes.THE_VOID)) {
                return;
            }
            var entry = BiomeSampleData.get(level.getServer()).peek(holder.unwrapKey().orElseThrow()
                    .identifier());
            // Biomes with no sample entry yet give null and stay eligible; only a recorded
            // unsampleable result excludes them.
            if (entry != null && entry.unsampleable()) {
                return;
            }
            if (holder.is(BiomeTags.IS_NETHER)) {
                nether.add(holder);
            } else if (holder.is(BiomeTags.IS_END)) {
                end.add(holder);
            } else {
                overworld.add(holder);
            }
        });

        double roll = random.nextDouble();
        double netherChance = QuarryConfig.VOID_NETHER_CHANCE.get();
        double endChance = QuarryConfig.VOID_END_CHANCE.get();
        // One roll selects the category by cumulative chances: with nether 0.1 and end 0.05, a
        // roll below 0.1 picks nether, 0.1 to 0.15 picks end, and anything higher picks overworld.
        var pool = roll < netherChance ? nether : roll < netherChance + endChance ? end : overworld;

        /* An empty category falls back to overworld, then nether, then end. */
        if (pool.isEmpty()) {
            pool = !overworld.isEmpty() ? overworld : !nether.isEmpty() ? nether : end;
        }
        if (pool.isEmpty()) {
            return null;
        }

        double total = 0;
        double[] weights = new double[pool.size()];
        for (int i = 0; i < pool.size(); i++) {
            weights[i] = pool.get(i).is(FREQUENT_BIOMES) ? 3.0 : 1;
            total += weights[i];
        }
        if (total <= 0) {
            return pool.get(random.nextInt(pool.size()));
        }
        // Subtracting weights walks the cumulative ranges: for weights 1, 3, 1 (total 5), a pick
        // of 2.5 passes the first (1.5 left) and drops below zero in the second, which is chosen.
        double pick = random.nextDouble() * total;
        for (int i = 0; i < pool.size(); i++) {
            pick -= weights[i];
            if (pick < 0) {
                return pool.get(i);
            }
        }
        return pool.get(pool.size() - 1);
    }

    /* Clearance each size needs from its neighbours. */
    private static int room(AsteroidSize size) {
        return switch (size) {
            case SMALL -> 30;
            case MEDIUM -> 44;
            case LARGE -> 56;
        };
    }

    private @Nullable int[] findSpot(RandomSource random, AsteroidSize size) {
        int room = room(size);
        for (int attempt = 0; attempt < PLACE_ATTEMPTS; attempt++) {
            // Coordinates fall from EDGE up to MAP_UNITS - EDGE exclusive, here 45 to 954, which
            // keeps a margin from every edge.
            int x = EDGE + random.nextInt(MAP_UNITS - EDGE * 2);
            int z = EDGE + random.nextInt(MAP_UNITS - EDGE * 2);
            boolean free = true;
            for (var other : asteroids) {
                // Two asteroids need the sum of their clearances between centres: a SMALL beside a
                // LARGE needs 30 + 56 = 86 units. Distances are compared squared, in long, so no
                // square root is needed.
                long need = room + room(other.size());
                long dx = x - other.x(), dz = z - other.y();
                if (dx * dx + dz * dz < need * need) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return new int[] {x, z};
            }
        }
        return null;
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putInt("NextId", nextId);
        var list = new ListTag();
        for (var asteroid : asteroids) {
            list.add(asteroid.save());
        }
        tag.put("Asteroids", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        // A missing or non-positive counter restarts at 1, matching the constructor.
        nextId = Math.max(1, tag.getIntOr("NextId", 0));
        asteroids.clear();
        for (var entry : tag.getListOrEmpty("Asteroids")) {
            // Entries whose biome cannot be parsed are dropped rather than failing the whole load.
            var asteroid = Asteroid.load((CompoundTag) entry);
            if (asteroid != null) {
                asteroids.add(asteroid);
            }
        }
    }
}
