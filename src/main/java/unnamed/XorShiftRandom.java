/*
 * A Random whose generator is a 64-bit xorshift with shifts of 21, 35 and 4, seeded from the
 * clock. next(bits) keeps the low bits of each output, so the inherited methods draw from this
 * generator too.
 */
package unnamed;

import java.util.Random;

public final class XorShiftRandom extends Random {
    private long seed;

    public XorShiftRandom() {
        setSeed(System.currentTimeMillis()); // First seed
    }

    // Needed for Random
    protected final int next(int numberOfBits) {
        if (numberOfBits > 0) {
            return (int) (nextLong() & ((1L << numberOfBits) - 1L));
        } else {
            throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
        }
    }

    public final int nextInt() {
        return (int) nextLong();
    }

    public final long nextLong() {
        // XorShift
        seed ^= (seed << 21);
        seed ^= (seed >>> 35);
        seed ^= (seed << 4);
        return seed;
    }

    public final void setSeed(long _seed) {
        this.seed = _seed;
    }

    //range is from 0 to value - 1
    public final int nextInt(int value) {
        // The remainder keeps the sign of nextInt, and Math.abs folds it into 0 to value - 1; for
        // example, -7 % 5 = -2 gives 2.
        return Math.abs(nextInt() % value);
    }

    public final double nextDouble() {
        return (((long) (next(26)) << 27) + next(27)) / (double) (1L << 53);
    }

    public final float nextFloat() {
        return next(24) / ((float) (1 << 24));
    }
}
