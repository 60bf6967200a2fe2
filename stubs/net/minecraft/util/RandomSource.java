// Stand-in for Minecraft 1.21.1's RandomSource: only the members greatsage calls.
package net.minecraft.util;

import java.util.Random;

/** A random number source (java.util.Random underneath). */
public interface RandomSource {
    static RandomSource create() { return new JavaRandom(new Random()); }

    static RandomSource create(long seed) { return new JavaRandom(new Random(seed)); }

    int nextInt();

    int nextInt(int bound);

    default int nextInt(int min, int maxExclusive) { return min + nextInt(maxExclusive - min); }

    float nextFloat();

    double nextDouble();

    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) { this.random = random; }

        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
    }
}
