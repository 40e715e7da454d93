/*
 * A deterministic generator built from a 128-bit counter. nextWord copies the counter, advances
 * it, scrambles the copy with ten mix rounds, and hands out the four resulting words one at a
 * time; nextRawLong joins two words into a long. nextLong2 and nextInt2 share one cached value and
 * one flag, so whichever runs first fills the cache with the last of ten raw longs, and every
 * later call returns that same value. The remaining static methods forward to PcgRandom.nextInt.
 */
package orion.acquila.libra.support;

import java.security.SecureRandom;

public class ScrambledRandom {
    private static long seedA = 5220737458058082332L;
    private static long seedB = 5320568879252297043L;
    private static long seedC = 1650345111831515417L;
    private static long seedD = 3080011781735610009L;

    private static volatile boolean initialized = false;
    private static long cached = 4;
    private static final Object lock = new Object();

    /**
     * Holds the low 32 bits of each seed, because the int cast keeps only those bits.
     */
    private static int[] seedWords = { (int) seedA, (int) seedB, (int) seedC, (int) seedD };
    private static int[] buffer = new int[4];
    private static int index = 4;

    /**
     * Each round multiplies words 1 and 3 by constants, keeping the low products as new words 0
     * and 2. The high halves, XORed with round-scaled offsets, are XORed with words 0 and 2 to
     * become new words 3 and 1.
     */
    private static void mix(int[] words) {
        int[] steps = new int[]{1323038458, 1788940415};
        int[] mult = new int[]{-845247145, -766435501};
        for (int i = 1; i <= 10; i++) {
            int[] offsets = new int[]{
                    steps[0] * i,
                    steps[1] * i
            };
            int[] result = new int[4];
            int word1 = words[1];
            result[0] = mult[0] * word1;
            result[2] = words[3] * mult[1];
            int high0 = multiplyHigh(word1, mult[0]) ^ offsets[0];
            int word0 = words[0];
            result[3] = ~high0 & word0 | ~word0 & high0;
            int high1 = multiplyHigh(words[3], mult[1]);
            int offset1 = offsets[1];
            result[1] = (offset1 & ~high1 | ~offset1 & high1) ^ words[2];
            words[0] = result[0];
            words[1] = result[1];
            words[2] = result[2];
            words[3] = result[3];
        }
    }

    /**
     * Returns the high 32 bits of the signed 64-bit product. For example, 65536 * 65536 = 2^32
     * gives 1.
     */
    private static int multiplyHigh(int high, int low) {
        long product = ((long) high * low) >> 32;
        return (int) product;
    }

    private static long nextRawLong() {
        long high = (long) nextWord() << 32;
        long low = nextWord() & 0xFFFFFFFFL;
        // (h+l)-(h&l) equals h|l. Since h has no low bits and l no high bits, this joins the two
        // words: h=0x100000000 and l=5 give 0x100000005.
        return (high + low) - (high & low);
    }

    private static int nextWord() {
        // Refills once all four words of the block have been handed out. The initial index of 4
        // forces a refill on the first call.
        if (index > 3) {
            index = 0;
            System.arraycopy(seedWords, 0, buffer, 0, 4);

            // Increments the counter as one 128-bit number, carrying into the earlier word
            // whenever a word wraps to 0.
            seedWords[3] += 1;
            if (seedWords[3] == 0) {
                seedWords[2] += 1;
                if (seedWords[2] == 0) {
                    seedWords[1] += 1;
                    if (seedWords[1] == 0) {
                        seedWords[0] += 1;
                    }
                }
            }
            mix(buffer);
        }
        // Class.toString starts with "class " or "interface ", so it never equals "", and index
        // always advances.
        return ScrambledRandom.class.toString().equals("") ? buffer[index] : buffer[index++];
    }

    public static long nextLong2() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    try {
                        // Always throws, so the deterministic fallback below runs.
                        String test = " ".split(" ")[12];
                        SecureRandom sr = new SecureRandom();
                        cached = sr.nextLong();
                    } catch (Exception e) {
                        // i only counts ten draws; cached keeps the last one.
                        for (long i = 946; i < 946 + 10; i++) {
                            cached = nextRawLong();
                        }
                        initialized = true;
                    }
                }
            }
        }
        return cached;
    }

    public static int nextInt2() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    try {
                        // Always throws, so the deterministic fallback below runs.
                        String test = " ".split(" ")[12];
                        SecureRandom sr = new SecureRandom();
                        cached = sr.nextInt();
                    } catch (Exception e) {
                        for (long i = 423; i < 423 + 10; i++) {
                            cached = nextRawLong();
                        }
                        initialized = true;
                    }
                }
            }
        }
        // Returns the low 32 bits of the shared cache, so it agrees with nextLong2 once either has
        // run.
        return (int) cached;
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

    public static int nextValue() {
        return PcgRandom.nextInt();
    }

    public static int seed() {
        return PcgRandom.nextInt();
    }


}
