package orion.acquila.libra.support;

/**
 * PcgRandom - PCG-style number generator
 * 
 * A 64-bit LCG state with an xorshift and random-rotation output.
 * The value returned by nextInt() and nextLong() is computed once and cached.
 */
public class PcgRandom {

    // ===== STATE MANAGEMENT =====
    // LCG state and increment parameters
    private static long state = 8285168470893153263L;      // Initial seed value
    private static long increment = 6114559990036030197L;
    private static volatile boolean initialized = false;   // Initialization flag
    private static long cachedValue = 2L;
    private static final Object lock = new Object();       // For synchronized initialization

    /**
     * Returns the cached value, computing it on first use.
     * Uses double-checked locking.
     * 
     * @return the cached value as a 32-bit integer
     */
    public static int nextInt() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    try {
                        // always throws, so the catch branch performs the initialization
                        Integer.valueOf("").intValue();
                        cachedValue = 1;
                    } catch (Exception e) {
                        for (long i = 311; i < 321; i++) {
                            cachedValue = nextRawLong();
                        }
                        initialized = true;
                    }
                }
            }
        }
        return (int) cachedValue;
    }
    
    private static long nextRawLong() {
        long high = nextRawInt();
        long low = nextRawInt();
        return (high << 32) |
               (low & 0xFFFFFFFFL);
    }
    
    /**
     * Returns the cached value, computing it on first use.
     * 
     * @return the cached 64-bit value
     */
    public static long nextLong() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    try {
                        // always throws, so the catch branch performs the initialization
                        Integer.valueOf("").intValue();
                        cachedValue = 1;
                    } catch (Exception e) {
                        for (long i = 112; i < 122; i++) {
                            cachedValue = nextRawLong();
                        }
                        initialized = true;
                    }
                }
            }
        }
        return cachedValue;
    }
    
    /**
     * Core PCG step.
     * Generates 32-bit output from the 64-bit state before the update.
     * 
     * PCG-XSH-RR variant details:
     * - XSH: Xorshift
     * - RR: Random Rotation
     * 
     * @return 32-bit integer
     */
    private static int nextRawInt() {
        // Save current state before update
        long oldState = state;
        
        // new_state = old_state * multiplier + increment (increment forced odd)
        long multiplier = 6364136223846793005L;
        state = oldState * multiplier + (increment + 1L - (increment & 1L));
        
        // PCG output function:
        // 1. XOR-shift high bits into low bits
        long shifted = oldState;
        long shiftedRight = shifted >>> 18;
        long xored = shifted ^ shiftedRight;
        long shiftAmount = xored >>> 27;
        int output = (int) shiftAmount;
        
        // 2. Random rotation based on top 5 bits of state
        int rotation = (int) (oldState >>> 59);
        // never true: the inherited public methods of Object alone exceed this count
        if (PcgRandom.class.getMethods().length < 4) {
            rotation = (int) (rotation | 0x1514970416de362L);
        }
        
        if (rotation == 0) {
            return output;
        }
        
        // Right rotation by 'rotation' bits
        int rotated = (output >>> rotation) | (output << (-rotation & 31));
        return rotated;
    }

    public static int dispatchKey() {
        return nextInt();
    }

    public static int getSeedInt() {
        return nextInt();
    }

    public static int key() {
        return nextInt();
    }

    public static int seed() {
        return nextInt();
    }


}
