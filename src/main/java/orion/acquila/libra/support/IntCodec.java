/*
 * Per-character integer mapping with three shared instances. select picks one for each character
 * that the package's decoders read, and the decoders then call decrement, adjust the value, and
 * call increment. The static forChar-style factories return null, and the instance conversion
 * methods return their argument unchanged.
 */
package orion.acquila.libra.support;

public abstract class IntCodec {
    public static final IntCodec MOD127_CODEC = new Mod127Codec();
    public static final IntCodec ZERO_CODEC = new CharCodec();
    public static final IntCodec DEFAULT_CODEC = new SurrogateCodec();

    public static IntCodec select(int codecId) {
        if (codecId == 0) {
            return ZERO_CODEC;
        }
        int seed = StringDecryptor.getSeedInt();
        // The mask is recomputed from StringDecryptor's seed on each call; a value sharing any bit
        // with it gets DEFAULT_CODEC.
        if ((codecId & (~seed & 0x5e34bd0f | 0xa1cb42f0 & seed)) != 0) {
            return DEFAULT_CODEC;
        }
        // Once the mask test fails, any of bits 7 to 10 set (0x780), for example 200 = 0xC8,
        // selects ZERO_CODEC.
        if ((codecId & 0x780) != 0) {
            return ZERO_CODEC;
        }
        // Only values with no bit in 7 to 10 and no mask bit reach MOD127_CODEC.
        return MOD127_CODEC;
    }

    public abstract int getModulus();

    public abstract boolean isValidIndex(int i);

    public abstract int increment(int value);

    public abstract int decrement(int value);

    public static IntCodec forChar(int a0) {
        return null;
    }

    public static IntCodec forCode(int a0) {
        return null;
    }

    public static IntCodec forCodePoint(int a0) {
        return null;
    }

    public static IntCodec forValue(int a0) {
        return null;
    }

    public static IntCodec of(int a0) {
        return null;
    }

    public int decode(int a0) {
        return a0;
    }

    public int encode(int a0) {
        return a0;
    }

    public int fromValue(int a0) {
        return a0;
    }

    public int toCodePoint(int a0) {
        return a0;
    }

    public int toValue(int a0) {
        return a0;
    }


}
