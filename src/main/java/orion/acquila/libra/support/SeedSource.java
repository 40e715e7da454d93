/*
 * Produces one cached pseudo-random value that other classes fold into their keys, and passes many
 * other names through to PcgRandom.nextInt. randomInt and randomLong share a volatile flag, a lock
 * and the cached value. Whichever runs first mixes the two default seeds ten times under the lock,
 * and from then on both return the same stored value without advancing it.
 */
package orion.acquila.libra.support;

public class SeedSource {
    private static long DEFAULT_SEED_A = 8101383551815835589L;
    private static long DEFAULT_SEED_B = 2134012946431632071L;
    private static volatile boolean seeded = false;
    private static long cachedLong = 2L;
    private static final Object LOCK = new Object();

    public static int randomInt() {
        // The volatile read skips the lock once seeding is done, and the second check inside the
        // lock stops two threads from both seeding.
        if (!seeded) {
            synchronized (LOCK) {
                if (!seeded) {
                    try {
                        int[] array = new int[4];
                        int value = array[8]; // Trigger ArrayIndexOutOfBoundsException
                        cachedLong = (int) Math.random();
                    } catch (Exception e) {
                        long i = 0;
                        // The defaults are fixed, so ten rounds always yield the same value;
                        // mixSeeds also rewrites the defaults, which matters only because this
                        // block runs once.
                        while (i < 10) {
                            cachedLong = mixSeeds();
                            i = i + 1;
                        }
                        seeded = true;
                    }
                }
            }
        }
        // Keeps the low 32 bits of the cached long.
        return (int) cachedLong;
    }

    // Uses an arithmetic right shift, so sign bits of negative values spill into the low end
    private static long rotateLeft(long val, int bits) {
        return (val << bits) | (val >> (64 - bits));
    }

    private static long mixSeeds() {
        long s0 = DEFAULT_SEED_A;
        long s1 = DEFAULT_SEED_B;

        // The output is the sum of the old seeds, while the new seeds come from rotations and XORs
        // of them.
        long result = s0 + s1;

        long mixed = s1 ^ s0;
        DEFAULT_SEED_A = rotateLeft(s0, 55) ^ mixed ^ (mixed << 14);
        DEFAULT_SEED_B = rotateLeft(mixed, 36);

        // SeedSource is a class, so isInterface() is false and the sum is returned.
        if (SeedSource.class.isInterface()) {
            return s0 ^ mixed;
        }
        return result;
    }

    public static long randomLong() {
        if (!seeded) {
            synchronized (LOCK) {
                if (!seeded) {
                    try {
                        int[] array = new int[4];
                        int value = array[8]; // Trigger ArrayIndexOutOfBoundsException
                        cachedLong = (long) Math.random();
                    } catch (Exception e) {
                        for (long i = 0; i < 10; ) {
                            cachedLong = mixSeeds();
                            // Adds one to i with carry propagation
                            for (long carry = 1; carry != 0; ) {
                                // Example: i = 3 with carry 1 gives sum 2 and carry 2, then sum 0
                                // and carry 4, then sum 4 and carry 0, so i ends at 4.
                                long sum = i ^ carry;
                                carry = (i & carry) << 1;
                                i = sum;
                            }
                        }

                        seeded = true;
                    }
                }
            }
        }
        return cachedLong;
    }

    /**
     * Each of these accessors returns a fresh PcgRandom.nextInt value rather than the cached one.
     */
    public static int decrementState() {
        return PcgRandom.nextInt();
    }

    public static int get() {
        return PcgRandom.nextInt();
    }

    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }

    public static int key() {
        return PcgRandom.nextInt();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int nextInt2() {
        return PcgRandom.nextInt();
    }

    public static int nextSeed() {
        return PcgRandom.nextInt();
    }

    public static int randomInt2() {
        return PcgRandom.nextInt();
    }

    public static int seed() {
        return PcgRandom.nextInt();
    }

    public static int value() {
        return PcgRandom.nextInt();
    }


}
