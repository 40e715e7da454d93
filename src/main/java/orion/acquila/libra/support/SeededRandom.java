/*
 * Produces one seed value on first use and caches it. The first call to getSeedInt or getSeedLong
 * runs ten steps of a 64-bit mixing generator under lock and keeps the last output. Later calls
 * from either method return that same value, as an int or a long. key, nextInt and seed only
 * delegate to PcgRandom.nextInt.
 */
package orion.acquila.libra.support;

public class SeededRandom {

    private static long seed = 7827994286098361016L;
    /**
     * Because this flag is volatile, a thread that reads true also sees the value written before
     * the flag was set, so the fast path can skip the lock.
     */
    private static volatile boolean initialized = false;
    private static long value = 1;
    private final static Object lock = new Object();

    private static long nextValue() {
        // Each step adds a fixed increment to seed, then mixes the result with xor-shifts and
        // multiplications.
        seed += -7046029254386353131L;
        long a = (seed ^ (seed >> 30)) * -4658895280553007687L;
        long b = (a ^ (a >> 27)) * -7723592293110705685L;
        // SeededRandom is a named top-level class, so isAnonymousClass returns false and the >> 31
        // branch is the one taken.
        if (SeededRandom.class.isAnonymousClass()) {
            return (b ^ (b >> 25));
        }
        return b ^ (b >> 31);
    }

    public static int getSeedInt() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    try {
                        // Parsing "nonint" throws NumberFormatException, so the catch block runs
                        // and performs the initialization, and value = 1 is skipped.
                        Integer.parseInt("nonint");
                        value = 1;
                    } catch (Exception e) {
                        // The loop runs for i = 862 through 871, which is ten steps, and value
                        // keeps the tenth output; getSeedLong also runs ten steps, so whichever
                        // method runs first sets the shared value.
                        for (long i = 862l; i < (long) (872l); i += 1l) {
                            value = nextValue();
                        }
                        initialized = true;
                    }
                }
            }
        }
        return (int) value;
    }

    public static long getSeedLong() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    try {
                        Integer.parseInt("nonint");
                        value = 1;
                    } catch (Exception e) {
                        for (long i = 864l; i < (long) (874l); i += 1l) {
                            value = nextValue();
                        }
                        initialized = true;
                    }
                }
            }
        }
        return value;
    }

    public static int key() {
        return PcgRandom.nextInt();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int seed() {
        return PcgRandom.nextInt();
    }


}
