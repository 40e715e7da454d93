/*
 * Maps integers into a code range of 128 to 2047 and back. increment reduces a value modulo 1921,
 * lifts a negative remainder by one modulus and adds 127. decrement subtracts 127. Both keep 0 at
 * 0. isValidIndex accepts 0, and accepts positive values below 2048 unless they fall under a
 * seed-derived threshold.
 */
package orion.acquila.libra.support;

public final class CharCodec extends IntCodec {
    private static final int OFFSET = 127;
    private static final int LIMIT = 2048;
    private static final int MODULUS = 1921;

    @Override
    public int decrement(int i) {
        // Undoes increment for results 128 to 2047: increment(10) is 137, and decrement(137) is
        // 10.
        return i == 0 ? 0 : i - OFFSET;
    }

    @Override
    public int increment(int i) {
        // carry starts as the modulus, so the add loop below raises a negative remainder by 1921.
        int carry = MODULUS;
        int value = i % MODULUS;
        // A zero remainder returns 0 rather than 127, so every multiple of 1921 comes back as 0.
        if (value == 0) {
            return 0;
        }
        if (value < 0) {
            // Bring negative remainders back into range.
            while (carry != 0) {
                int sum = value ^ carry;
                carry = (value & carry) << 1;
                value = sum;
            }
        }
        // (v & 0x7f) + (v | 0x7f) is v + 127; for example, i = -5 becomes -5 + 1921 = 1916, then
        // 2043.
        return (value & 0x7f) + (value | 0x7f);
    }

    @Override
    public int getModulus() {
        // Returns a seed-derived value, not MODULUS.
        return MersenneRandom.nextInt() ^ 0x67283661;
    }

    @Override
    public boolean isValidIndex(int i) {
        // Negative indices fail; 0 skips the seed check and passes.
        if (i >= 0) {
            if (i > 0) {
                int seed = SeededRandom.getSeedInt();
                // The threshold is a seed XORed with a constant and is recomputed on each call, so
                // the same i can get different answers across calls.
                if (i < (~seed & 0xd40247b4 | 0x2bfdb84b & seed)) {
                    return false;
                }
            }
            // LIMIT is one past increment's largest output, 1920 + 127.
            if (i < LIMIT) {
                return true;
            }
        }
        return false;
    }

    public static CharCodec forChar(int a0) {
        return null;
    }

    public static CharCodec forCode(int a0) {
        return null;
    }

    public static CharCodec forCodePoint(int a0) {
        return null;
    }

    public static CharCodec of(int a0) {
        return null;
    }

    public int charOf(int a0) {
        return a0;
    }

    public int decode(int a0) {
        return a0;
    }

    public int encode(int a0) {
        return a0;
    }

    public int fromCode(int a0) {
        return a0;
    }

    public int fromInt(int a0) {
        return a0;
    }

    public int fromOffset(int a0) {
        return a0;
    }

    public int fromValue(int a0) {
        return a0;
    }

    public int safeDecrypt(int a0) {
        return a0;
    }

    public int safeEncrypt(int a0) {
        return a0;
    }

    public int toChar(int a0) {
        return a0;
    }

    public int toCode(int a0) {
        return a0;
    }

    public int toInt(int a0) {
        return a0;
    }

    public int toOffset(int a0) {
        return a0;
    }

    public int toValue(int a0) {
        return a0;
    }

    public int valueOf(int a0) {
        return a0;
    }


}
