/*
 * A Runnable that holds a ResultDispatcher, an error code and a message, and passes all three to
 * ResultDispatcher.reportError when it runs behind a selector gate. The static invokeReflective
 * turns a key and a seed into an int. It mixes them with seed-helper masks and rebuilds class
 * names, method names and numeric strings through keyed per-character transforms. It then calls
 * two static single-int methods found by reflection, and the first result, further mixed with key
 * and seed bits, becomes the argument to the second. rethrowUnchecked lets any failure escape
 * without wrapping, and combine simply returns its first argument.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DeferredCall implements Runnable {
    /**
     * This is the receiver passed first to ResultDispatcher.reportError, together with the code
     * and message below.
     */
    public final ResultDispatcher owner;
    public final InternalErrorCodes errorCodes;
    public final String message;

    public DeferredCall(ResultDispatcher owner, InternalErrorCodes errorCodes, String message) {
        this.owner = owner;
        this.errorCodes = errorCodes;
        this.message = message;
    }

    private Object runDelegate(int selector, Object... args) {
        // Forwards only when the selector modulo PcgRandom.nextInt() XOR a constant leaves 995,
        // and returns null otherwise.
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        ResultDispatcher.reportError(owner, errorCodes, message);
        return null;
    }

    // Mixes key and seed, then passes the value through two reflectively resolved static int methods.
    public static int invokeReflective(int key, long seed) {
        try {
            int seedValueA = SeedGenerator.getSeedInt();
            // The two constants are bitwise complements, so this expression reduces to seedValueA
            // ^ 0x757c7486.
            int maskA = (~seedValueA | 0x8a838b79) & (0x757c7486 | seedValueA);
            // The key is XORed with maskA and then shifted left by 7, so its top seven bits are
            // dropped.
            int shiftedKey = (~key & maskA | ~maskA & key) << 7;
            // 0xffffffbe is ~0x41, so sessionMetadataKey is shiftedKey ^ 0x41. It is used again
            // once the first reflective call returns.
            int sessionMetadataKey = (~shiftedKey | 0xffffffbe) & (shiftedKey | 0x41);
            long seedMask = SeedSource.randomLong();
            // The two long constants are complements, so the mask is ~(seedMask ^
            // 0x1d96a53655df2253L). The mask is ANDed with seed, and the int cast keeps the low 32
            // bits.
            int metaTempValue2 = (int) ((~seedMask | 0x1d96a53655df2253L) & (0xe2695ac9aa20ddacL | seedMask) & seed);
            int seedValueB = SeedGenerator.getSeedInt();
            // 0x8b6566ee is ~0x749a9911, so maskB is seedValueB ^ 0x749a9911. metaTempKey is maskB
            // ^ seedValueC cut to 16 bits.
            int maskB = ~seedValueB & 0x749a9911 | 0x8b6566ee & seedValueB;
            int seedValueC = PcgRandom.nextInt();
            short metaTempKey = (short) ((~maskB | ~seedValueC) & (seedValueC | maskB));
            int[] intCodes = new int[5];
            CharCursor cursor = new CharCursor("");
            int i = 0;
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int metaTempValue4 = codec.decrement(ch);
                int metaTempKey2 = metaTempKey;
                int metaTempKey3 = metaTempKey2;
                while (true) {
                    if (metaTempKey2 == 0) {
                        break;
                    }
                    int result = metaTempKey3 ^ metaTempKey2;
                    int carry = (metaTempKey3 & metaTempKey2) << 1;
                    metaTempKey2 = carry;
                    metaTempKey3 = result;
                }
                int metaTempKey4 = metaTempKey3 + metaTempKey;
                int metaTempKey5 = metaTempKey4 & i;
                int metaTempKey6 = metaTempKey4 | i;
                // Adds the index through the AND/OR identity. For example, key 2 at index 1 gives
                // 6, then (6 & 1) + (6 | 1) = 7, which is subtracted from the code point.
                int metaTempKey7 = metaTempKey5 + metaTempKey6;
                metaTempValue4 = metaTempValue4 - metaTempKey7;
                metaTempKey7 = codec.increment(metaTempValue4);
                intCodes[i] = metaTempKey7;
                i++;
            }
            String metaTempValue5 = new String(intCodes, 0, i);
            int seedValueD = ScrambledRandom.nextInt2();
            // The constants are complements, so this is seedValueD ^ 0xf260ef4d. The value serves
            // as the radix for every parseInt below, and a radix outside 2..36 makes parseInt
            // throw NumberFormatException.
            int metaTempValue22 = ~seedValueD & 0xf260ef4d | 0xd9f10b2 & seedValueD;
            int metaParsedValue1 = Integer.parseInt(metaTempValue5, metaTempValue22);
            // The masked seed bits are XORed with the first parsed number.
            int metaTempValue3 = metaTempValue2 & ~metaParsedValue1 | ~metaTempValue2 & metaParsedValue1;
            int seedValueE = PcgRandom.nextInt();
            // The two constants are complements, which reduces this to seedValueE ^ 0xeaea4d8e ^
            // SeededRandom.getSeedInt() in 16 bits.
            short metaTempKey9 = (short) ((~seedValueE | 0x1515b271) & (0xeaea4d8e | seedValueE) ^ SeededRandom.getSeedInt());
            int[] intCodes2 = new int[3];
            CharCursor cursor2 = new CharCursor("");
            int i2 = 0;
            while (cursor2.hasNext()) {
                int ch = cursor2.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int metaTempValue8 = codec.decrement(ch);
                // Each character gets twice the key plus its index through the carry loop, plus
                // the decoded code point through the AND/OR sum.
                int metaTempKey12 = metaTempKey9 + metaTempKey9;
                int metaTempKey11 = i2;
                while (true) {
                    if (metaTempKey11 == 0) {
                        break;
                    }
                    int result = metaTempKey12 ^ metaTempKey11;
                    int carry = (metaTempKey12 & metaTempKey11) << 1;
                    metaTempKey11 = carry;
                    metaTempKey12 = result;
                }
                int metaTempKey13 = metaTempKey12 & metaTempValue8;
                int metaTempKey14 = metaTempValue8 | metaTempKey12;
                int metaTempKey15 = metaTempKey13 + metaTempKey14;
                int metaTempKey16 = codec.increment(metaTempKey15);
                intCodes2[i2] = metaTempKey16;
                i2++;
            }
            String metaTempValue6 = new String(intCodes2, 0, i2);
            int metaTempValue32 = Integer.parseInt(metaTempValue6, metaTempValue22);
            // Java uses only the low five bits of the shift count, so any parsed value works as a
            // shift.
            int metaTempValue42 = metaTempValue3 << metaTempValue32 - 650;
            // Using the AND/OR identity, metaTempValue72 is metaTempValue42 + metaTempValue3.
            int metaTempValue52 = metaTempValue42 & metaTempValue3;
            int metaTempValue62 = metaTempValue42 | metaTempValue3;
            int metaTempValue72 = metaTempValue52 + metaTempValue62;
            // The carry loop adds v to v << 2, so metaTempKey5 is 5 * v with 32-bit wraparound.
            // For example, with v = 1 and a shift of 1, metaTempValue72 is 3 and metaTempValue9 is
            // 1 + 3 * 5 = 16.
            int metaTempKey5 = metaTempValue3 << 2;
            int metaTempKey4 = metaTempValue3;
            while (true) {
                if (metaTempKey4 == 0) {
                    break;
                }
                int result = metaTempKey5 ^ metaTempKey4;
                int carry = (metaTempKey5 & metaTempKey4) << 1;
                metaTempKey4 = carry;
                metaTempKey5 = result;
            }
            int metaTempValue9 = metaTempValue3 + metaTempValue72 * metaTempKey5;
            int seedValueG = SeededRandom.getSeedInt();
            // The constants are complements, so this is seedValueG ^ 0xd4026ded. XORing it with
            // seedValueH gives the 16-bit key.
            int metaTempValue101 = ~seedValueG & 0xd4026ded | 0x2bfd9212 & seedValueG;
            int seedValueH = SeededRandom.getSeedInt();
            short metaTempKey17 = (short) (metaTempValue101 & ~seedValueH | ~metaTempValue101 & seedValueH);
            int[] intCodes3 = new int[25];
            CharCursor cursor3 = new CharCursor("");
            int i3 = 0;
            while (cursor3.hasNext()) {
                int ch = cursor3.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int metaTempValue11 = codec.decrement(ch);
                // (k | i) & (~k | ~i) equals k ^ i. For example, key 6 at index 3 subtracts 5.
                int metaTempValue26 = ~metaTempKey17 | ~i3;
                int i4 = metaTempKey17 | i3;
                int metaTempValue27 = i4 & metaTempValue26;
                int metaTempValue12 = metaTempValue11 - metaTempValue27;
                metaTempValue11 = codec.increment(metaTempValue12);
                intCodes3[i3] = metaTempValue11;
                i3 = (i3 | 1) + (i3 & 1);
            }
            String metaTempValue13 = new String(intCodes3, 0, i3);
            // Class.forName loads the class named by the decoded string. A ClassNotFoundException
            // reaches the outer catch.
            Class<?> arbitraryValue = Class.forName(metaTempValue13);
            Class<?>[] metaTempValue14 = new Class[]{Integer.TYPE};
            Object[] metaTempValue15 = new Object[]{
                    metaTempValue9
            };
            int seedValueA2 = PcgRandom.nextInt();
            int metaTempValue16 = (~seedValueA2 | 0xeaea7940) & (0x151586bf | seedValueA2);
            int seedValueB2 = ScrambledRandom.nextInt2();
            short metaTempKey18 = (short) (metaTempValue16 & ~seedValueB2 | ~metaTempValue16 & seedValueB2);
            int[] intCodes4 = new int[2];
            CharCursor cursor4 = new CharCursor("");
            int i5 = 0;
            while (cursor4.hasNext()) {
                int ch = cursor4.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int metaTempKey19 = codec.decrement(ch);
                short metaTempKey21 = KeyTable.keyTable[i5 % KeyTable.keyTable.length];
                int metaTempKey22 = (metaTempKey18 & i5) + (metaTempKey18 | i5);
                int metaTempKey23 = ~metaTempKey21 & metaTempKey22 | ~metaTempKey22 & metaTempKey21;
                int metaTempKey24 = metaTempKey19 - metaTempKey23;
                metaTempKey19 = codec.increment(metaTempKey24);
                intCodes4[i5] = metaTempKey19;
                i5++;
            }
            String metaTempValue18 = new String(intCodes4, 0, i5);
            // getDeclaredMethod finds only methods declared on that class, not inherited ones, and
            // the method must take exactly one int.
            Method method = arbitraryValue.getDeclaredMethod(metaTempValue18, metaTempValue14);
            Object metaTempValue19;
            try {
                // setAccessible allows non-public methods. Passing a null receiver to invoke
                // requires the method to be static.
                method.setAccessible(true);
                metaTempValue19 = method.invoke(null, metaTempValue15);
            } catch (InvocationTargetException e) {
                // Rethrows whatever the target method threw, instead of the reflection wrapper
                // around it.
                throw e.getCause();
            }
            // Unboxes the return value, and anything that is not an Integer throws
            // ClassCastException.
            int metaTempValue20 = (int) metaTempValue19;
            // The reflective result is XORed with sessionMetadataKey.
            int metaTempValue41 = (~sessionMetadataKey | ~metaTempValue20) & (sessionMetadataKey | metaTempValue20);
            // -1L - x is ~x, so this is seed & 0xf. For example, a seed of 0x2b gives a shift of
            // 11.
            byte shift = (byte) (int) (-1L - (0xfffffffffffffff0L | -1L - seed));
            int seedValueC2 = PcgRandom.nextInt();
            short metaTempKey25 = (short) (~seedValueC2 & 0x20e5 | ~0x20e5 & seedValueC2);
            int[] intCodes5 = new int[2];
            short metaTempKey26 = (short) (PcgRandom.nextInt()
                    ^ 0x1050);
            CharCursor cursor5 = new CharCursor("");
            int i6 = 0;
            while (cursor5.hasNext()) {
                int ch = cursor5.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int metaTempValue82Decoded = codec.decrement(ch);
                // Subtracts (index * key26) ^ key25, and the carry loop below then advances i6 by
                // one.
                int metaTempKey27 = i6 * metaTempKey26;
                int metaTempKey28 = metaTempKey27 ^ metaTempKey25;
                metaTempValue82Decoded = metaTempValue82Decoded - metaTempKey28;
                metaTempValue82Decoded = codec.increment(metaTempValue82Decoded);
                intCodes5[i6] = metaTempValue82Decoded;
                int step = 1;
                while (true) {
                    if (step == 0) {
                        break;
                    }
                    int result = i6 ^ step;
                    int carry = (i6 & step) << 1;
                    step = carry;
                    i6 = result;
                }
            }
            String metaTempValue84Decoded = new String(intCodes5, 0, i6);
            int metaTempValue85Parsed = Integer.parseInt(metaTempValue84Decoded, metaTempValue22);
            // The carry loop adds 20 to the parsed value before it is shifted by 0 to 15 bits.
            int addend = 20;
            while (true) {
                if (addend == 0) {
                    break;
                }
                int result = metaTempValue85Parsed ^ addend;
                int carry = (metaTempValue85Parsed & addend) << 1;
                addend = carry;
                metaTempValue85Parsed = result;
            }
            int metaTempValue86Shifted = metaTempValue85Parsed << shift;
            // This is XOR again, metaTempValue41 ^ metaTempValue86Shifted, and the result becomes
            // the argument to the second reflective call.
            int metaTempValue91Combined = (~metaTempValue41 | ~metaTempValue86Shifted) & (metaTempValue41 | metaTempValue86Shifted);
            int seedValueD2 = ScrambledRandom.nextInt2();
            // Both keys are agreement masks, ~(s ^ 0x5337) and ~(s ^ 0x6474), cut to 16 bits.
            short metaTempValue93Combined = (short) (~seedValueD2 & ~0x5337 | 0x5337 & seedValueD2);
            int seedValueE2 = ScrambledRandom.nextInt2();
            short metaTempValue95Combined2 = (short) (~seedValueE2 & ~0x6474 | 0x6474 & seedValueE2);
            int[] intCodes6 = new int[25];
            CharCursor cursor6 = new CharCursor("");
            int i7 = 0;
            while (cursor6.hasNext()) {
                int ch = cursor6.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int metaTempValue96Combined2 = codec.decrement(ch);
                // KeyTable.keyTable is cycled by index, so an empty table would make the modulo
                // throw ArithmeticException.
                short metaTempKey30 = KeyTable.keyTable[i7 % KeyTable.keyTable.length];
                // The carry loop gives index * key95 + key93, and this value is XORed with the
                // table entry before it is subtracted.
                int metaTempKey31 = i7 * metaTempValue95Combined2;
                int metaTempKey32 = metaTempValue93Combined;
                while (true) {
                    if (metaTempKey32 == 0) {
                        break;
                    }
                    int result = metaTempKey31 ^ metaTempKey32;
                    int carry = (metaTempKey31 & metaTempKey32) << 1;
                    metaTempKey32 = carry;
                    metaTempKey31 = result;
                }
                int metaTempKey33 = metaTempKey30 ^ metaTempKey31;
                int metaTempValue97Combined2 = metaTempValue96Combined2 - metaTempKey33;
                metaTempValue96Combined2 = codec.increment(metaTempValue97Combined2);
                intCodes6[i7] = metaTempValue96Combined2;
                int step = 1;
                while (true) {
                    if (step == 0) {
                        break;
                    }
                    int result = i7 ^ step;
                    int carry = (i7 & step) << 1;
                    step = carry;
                    i7 = result;
                }
            }
            String metaTempValue98Combined2 = new String(intCodes6, 0, i7);
            Class<?> arbitraryClass = Class.forName(metaTempValue98Combined2);
            Class<?>[] metaTempTypes2 = new Class[]{Integer.TYPE};
            Object[] metaTempValue99Combined2 = new Object[]{
                    metaTempValue91Combined
            };
            int seedValueF2 = SeedGenerator.getSeedInt();
            // 0xffff8e2c is ~0x71d3, and 0xffffff1a is ~0xe5, so both keys are agreement masks cut
            // to 16 bits.
            short metaTempValue100Combined2 = (short) ((~seedValueF2 | 0x71d3) & (seedValueF2 | 0xffff8e2c));
            int seedValueG2 = SeedGenerator.getSeedInt();
            int metaTempValue101Combined2 = ~seedValueG2 | 0xe5;
            int metaTempValue102Combined2 = seedValueG2 | 0xffffff1a;
            short metaTempValue103Combined2 = (short) (metaTempValue101Combined2 & metaTempValue102Combined2);
            int[] intCodes7 = new int[2];
            CharCursor cursor7 = new CharCursor("");
            int i8 = 0;
            while (cursor7.hasNext()) {
                int ch = cursor7.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int metaTempValue104Combined2 = codec.decrement(ch);
                // (index * key103) ^ key100 is computed first, and the carry loop then adds the
                // decoded code point to it.
                int metaTempValue105Combined2 = i8 * metaTempValue103Combined2;
                int metaTempValue106Combined2 = ~metaTempValue105Combined2 & metaTempValue100Combined2 | ~metaTempValue100Combined2 & metaTempValue105Combined2;
                while (true) {
                    if (metaTempValue104Combined2 == 0) {
                        break;
                    }
                    int result = metaTempValue106Combined2 ^ metaTempValue104Combined2;
                    int carry = (metaTempValue104Combined2 & metaTempValue106Combined2) << 1;
                    metaTempValue104Combined2 = carry;
                    metaTempValue106Combined2 = result;
                }
                intCodes7[i8] = codec.increment(metaTempValue106Combined2);
                i8 = (i8 | 1) + (i8 & 1);
            }
            String metaTempMethodName2 = new String(intCodes7, 0, i8);
            Method arbitraryMethod = arbitraryClass.getDeclaredMethod(metaTempMethodName2, metaTempTypes2);
            Object metaTempValueCombined3;
            try {
                arbitraryMethod.setAccessible(true);
                metaTempValueCombined3 = arbitraryMethod.invoke(null, metaTempValue99Combined2);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The second method's return value is unboxed and becomes the result.
            return (int) metaTempValueCombined3;
        } catch (Throwable ex) {
            // rethrowUnchecked never returns. The throw only satisfies the compiler, and the
            // original Throwable, checked or not, is what escapes.
            throw rethrowUnchecked(ex);
        }
    }

    public Object dispatch(int selector, Object... args) {
        return runDelegate(selector, args);
    }

    @Override
    public final void run() {
        // Uses the fixed selector 28077, so reportError runs only if that selector passes the
        // gate.
        runDelegate(28077);
    }

    /**
     * The cast to T is erased and unchecked, so checked exceptions are thrown without wrapping.
     * Declaring a RuntimeException return lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * a1 is ignored.
     */
    public static int combine(int a0, long a1) {
        return a0;
    }


}
