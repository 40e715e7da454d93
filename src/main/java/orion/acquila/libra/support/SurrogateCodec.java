/*
 * An IntCodec that maps code points down by 2048 and back. increment wraps its input by a
 * key-derived modulus before re-adding 2048, while getModulus reports 63488, which is 65536 minus
 * 2048. isValidIndex caps accepted values at 0xFFFF.
 */
package orion.acquila.libra.support;

public final class SurrogateCodec extends IntCodec {
    private static final int BMP_LIMIT = 0x10000; // 65536
    private static final int CODEC_RANGE = 63488;
    private static final int SURROGATE_COUNT = 0x800; // 2048

    // floor-modulo: keeps result in 0..modulus-1 even for negative values.
    private static int floorMod(int value, int modulus) {
        int r = value % modulus;
        return r < 0 ? r + modulus : r;
    }

    @Override
    public int decrement(final int c) {
        return c - SURROGATE_COUNT;
    }

    @Override
    public int increment(final int i) {
        int mix = KeyMix.value();
        // The modulus reduces to mix XOR 0x5e34bd0f. floorMod keeps the result in 0..modulus-1 for
        // negative inputs, for example floorMod(-3, 10) = 7.
        return floorMod(i, ~mix & 0x5e34bd0f | 0xa1cb42f0 & mix) + SURROGATE_COUNT;
    }

    @Override
    public int getModulus() {
        return CODEC_RANGE;
    }

    @Override
    public boolean isValidIndex(final int c) {
        return c >= (BiasKeys.value() ^ 0x672839e0) && c <= BMP_LIMIT - 1;
    }
}
