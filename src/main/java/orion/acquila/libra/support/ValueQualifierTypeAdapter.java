/*
 * Moshi adapter that writes ValueQualifierType as an int in JSON and reads it back. toJsonValue
 * and fromJsonValue go through dispatch to convert, where route 2 returns the enum's value field
 * and route 1 looks up values() by the given int. Static helpers compute a buffer size, read a
 * packed value from four bytes, and step a xorshift state.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.outcome.ValueQualifierType;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

public class ValueQualifierTypeAdapter {

    private Object convert(int selector, Object... args) {
        int route = selector % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (route == 1) {
            // Treats the int as a position in values(); a number outside that range throws
            // ArrayIndexOutOfBoundsException.
            return ValueQualifierType.values()[((Integer) args[0]).intValue()];
        }
        if (route != 2) {
            return null;
        }
        return ((ValueQualifierType) args[0]).value;
    }

    public static int bufferSize(AbiType abiType) {
        if (ArrayIterator.isKnownKind(abiType)) {
            return 128;
        }
        int maskSeed = MaskSource.nextInt();
        // The two constants sum to 0xffffffff, so a kind that isArrayIterator.isKnownKind rejects
        // gets maskSeed XOR 0xd4024634.
        return ~maskSeed & 0xd4024634 | 0x2bfdb9cb & maskSeed;
    }

    public static long readPackedValue(byte[] bytes, int offset, boolean reverse) {
        // Reads bytes offset to offset + 3, so the array needs at least offset + 4 bytes or
        // ArrayIndexOutOfBoundsException is thrown.
        byte first = bytes[offset];
        byte second = bytes[offset + 1];
        byte third = bytes[offset + 2];
        byte fourth = bytes[offset + 3];
        int sizeSeed = LengthSource.nextInt();
        byte[] word = new byte[(~sizeSeed | 0xfcfe9ec8) & (0x3016137 | sizeSeed)];
        word[0] = first;
        word[1] = second;
        word[2] = third;
        int indexSeed = LengthSource.nextInt();
        word[(~indexSeed | 0xfcfe9ecf) & (0x3016130 | indexSeed)] = fourth;
        // The word array's size and the fourth byte's index come from LengthSource values, and
        // ByteOrderReader.read decodes the word with the given reverse flag.
        int raw = (int) ByteOrderReader.read(word, 0, AbiType.defaultKind, reverse);
        int keySeed = KeySource.nextInt();
        int maskSeed = MaskSource.nextInt();
        // The int formed from raw's bits is widened to long and shifted left by 12.
        long value = (long) (-1 - (-1 - ((raw & (~maskSeed & 0xd4fdb8d4 | 0x2b02472b & maskSeed)) >>> 3)
                & -1 - (-1 - (-1 - (~keySeed & 0x3e34450f | 0xc1cbbaf0 & keySeed) | -1 - raw) >>> 29))) << 12;
        if (value >>> (PcgRandom.nextInt() ^ 0xeaea7317) == 0L) {
            return value;
        }
        long mask = SeedSource.randomLong();
        // -1 - (-1 - v & -1 - m) equals v | m, and since the two long constants sum to all ones, m
        // is ~(mask ^ 0x770958c38b652433L); the value is OR-ed with that.
        return -1L - (-1L - value & -1L - ((~mask | 0x770958c38b652433L) & (0x88f6a73c749adbccL | mask)));
    }

    @ToJson
    int toJsonValue(ValueQualifierType valueQualifierType) {
        // Unboxing throws NullPointerException if the selector misses route 2, because convert
        // then returns null.
        return ((Integer) dispatch(7388, valueQualifierType)).intValue();
    }

    @FromJson
    ValueQualifierType fromJsonValue(int type) {
        return (ValueQualifierType) dispatch(72630, Integer.valueOf(type));
    }

    public Object dispatch(int selector, Object... args) {
        return convert(selector, args);
    }

    /**
     * The arguments are not read; each call returns the next xorshift state widened to long.
     */
    public static long readPackedLong(byte[] a0, int a1, boolean a2) {
        return (long) nextState();
    }

    /**
     * Shared xorshift state; it starts non-zero, and xorshift never maps a non-zero state to zero.
     */
    private static int seedState = 0x75510db3;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        // The shifts 13, 17 and 5 form the 32-bit xorshift step, with >>> making the right shift
        // unsigned.
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
