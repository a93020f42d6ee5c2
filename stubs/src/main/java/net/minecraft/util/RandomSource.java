// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/** A source of random numbers. */
public interface RandomSource {
    static RandomSource create() {
        return create(ThreadLocalRandom.current().nextLong());
    }

    /**
     * Minecraft's seeded source fails when several threads use it at once, while this stub's
     * java.util.Random lets that pass.
     */
    static RandomSource create(long seed) {
        return new Plain(seed);
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** The plain source: a seeded java.util.Random (synchronized, so also safe across threads). */
    final class Plain implements RandomSource {
        private final Random random;

        Plain(long seed) {
            this.random = new Random(seed);
        }

        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        public int nextInt() {
            return random.nextInt();
        }

        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        public long nextLong() {
            return random.nextLong();
        }

        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        public float nextFloat() {
            return random.nextFloat();
        }

        public double nextDouble() {
            return random.nextDouble();
        }

        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
