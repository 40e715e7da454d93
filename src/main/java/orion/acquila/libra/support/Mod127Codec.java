/*
 * Maps any int into 1..127: increment reduces modulo 127, lifts a negative remainder, then adds
 * one, while decrement only subtracts one.
 */
package orion.acquila.libra.support;

public final class Mod127Codec extends IntCodec {
    private static final int MODULUS = 127;
    private static final int ONE = 1;
    private static final int RANGE_LIMIT = 128;

    @Override
    public int increment(int value) {
        // Java's % keeps the dividend's sign, so -5 gives -5, is lifted to 122 and returns 123;
        // 126 returns 127 and 127 returns 1.
        int mod127 = value % MODULUS;
        if (mod127 < 0) {
            mod127 += MODULUS;
        }
        return mod127 + ONE;
    }

    @Override
    public int decrement(int value) {
        return value - ONE;
    }

    @Override
    public int getModulus() {
        // The value is derived from KeySeed at call time and not from MODULUS.
        int seed = KeySeed.getSeedInt();
        return (~seed | 0x2bfdb8b4) & (0xd402474b | seed);
    }

    @Override
    public boolean isValidIndex(int i) {
        if (i >= ONE) {
            int seed = LimitSeed.getSeedInt();
            // The upper bound comes from LimitSeed on each call, and the lower bound is ONE.
            if (i < (~seed & 0xaa20ddd3 | 0x55df222c & seed)) {
                return true;
            }
        }
        return false;
    }
}
