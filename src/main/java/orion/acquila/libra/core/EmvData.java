/*
 * Holds a list of EMV data fields that Moshi maps to the JSON key "emvElements", and builds a
 * RuntimeException whose stack trace is replaced by constructed elements. Reads and writes of the
 * list all pass through one private dispatcher, which picks a branch from the selector and a
 * runtime value from PcgRandom. The static factory repeats one pattern ten times: decode three
 * strings and four class names character by character, look up a public four-argument constructor
 * on the first class, create an element with it, and at the end install all ten elements on one
 * BufferOverflowException, which is returned, not thrown.
 */
package orion.acquila.libra.core;

import com.squareup.moshi.Json;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.BufferOverflowException;
import java.util.List;

import orion.acquila.libra.support.*;

/**
 * Keeps no state besides the element list, and that list is shared by reference with whoever
 * supplied it or read it.
 */
public class EmvData {
    @Json(name = "emvElements")
    private List<DataField> elements;

    /**
     * Stores the given list reference as is; a null list is accepted and later returned unchanged
     * by the getter path.
     */
    public EmvData(List<DataField> emvElements) {
        this.elements = emvElements;
    }

    // Selector 1 reads the element list, selector 2 replaces it; anything else does nothing.
    private Object dispatchImpl(int selector, Object... args) {
        // The divisor is recomputed on every call from PcgRandom.nextInt(), so which branch a
        // fixed selector reaches is decided at run time. Java's % keeps the sign of the dividend,
        // so a positive selector never yields a negative action. If the xor ever comes out zero,
        // the % throws ArithmeticException before any branch runs.
        int action = selector % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (action != 1) {
            if (action != 2) {
                return null;
            }
            // Needs at least one argument; with none, args[0] throws
            // ArrayIndexOutOfBoundsException. The raw cast accepts any List without checking
            // element types, and the reference is stored without copying.
            elements = (List) args[0];
            return null;
        }
        // Hands back the live field, so changes a caller makes to the returned list show up in
        // this object.
        return elements;
    }

    // Builds an exception whose stack trace is assembled reflectively from decoded strings.
    public static RuntimeException createException() throws Throwable {
        // Created first and filled in at the end; its message stays null, and only its stack trace
        // is replaced.
        BufferOverflowException exception = new BufferOverflowException();
        int seed1 = Entropy.getSeedInt();
        // The expression is an xor written as (~a & b) | (a & ~b), so key0 is the low 16 bits of
        // seed1 ^ 0x37c1. For example seed1 = 0x37c0 gives key0 = 0x0001.
        short key0 = (short) (~seed1 & 0x37c1 | ~0x37c1 & seed1);
        int seed2 = Entropy.getSeedInt();
        // Here 0xffffa0ea is the complement of 0x5f15, and (~s | ~k) & (s | k) is again an xor, so
        // key1 is the low 16 bits of seed2 ^ 0x5f15.
        short key1 = (short) ((~seed2 | 0xffffa0ea) & (seed2 | 0x5f15));
        // Each decode buffer has a fixed capacity; decoded text with more code points than the
        // array length throws ArrayIndexOutOfBoundsException.
        int[] chars0 = new int[16];
        CharCursor cursor0 = new CharCursor("");
        // pos0 is not touched by the loop below; it stays 0 until the loop that fills chars10 uses
        // it as that loop's index.
        int pos0 = 0;
        int pos1 = 0;
        while (true) {
            boolean more = cursor0.hasNext();
            // Declared inside the loop so that each pass starts the index increment from a carry
            // of exactly 1.
            int carry = 1;
            if (!more) {
                break;
            }
            int codePoint = cursor0.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // (a & b) + (a | b) equals a + b, so sum starts as key0 + pos1; for key0 = 5 and pos1
            // = 3 that is 1 + 7 = 8.
            int sum = (key0 & pos1) + (key0 | pos1);
            // Adds value to sum with xor and shifted carry until no carry remains. For sum 5 and
            // value 3: xor 6 carry 2, xor 4 carry 4, xor 0 carry 8, xor 8 carry 0, giving 8. Keys
            // are shorts, so a key with its top bit set is negative once promoted to int, and
            // overflow wraps like ordinary int addition.
            while (value != 0) {
                int xor = sum ^ value;
                value = (value & sum) << 1;
                sum = xor;
            }
            // The stored code point is the codec's increment of value + key0 + pos1 + key1, with
            // the final addition again written as (a & b) + (a | b).
            chars0[pos1] = codec.increment((sum & key1) + (sum | key1));
            // Adds 1 to pos1 with the same xor/carry scheme, so pos1 ends as the count of decoded
            // characters.
            while (carry != 0) {
                int xor = pos1 ^ carry;
                carry = (pos1 & carry) << 1;
                pos1 = xor;
            }
        }
        // new String(int[], offset, count) takes only the filled prefix, and it throws
        // IllegalArgumentException if any decoded value is not a valid code point.
        String fileName0 = new String(chars0, 0, pos1);
        int seed3 = Generator.getRandomInt();
        // The key is (~s & ~k) | (k & s), which is the complement of s ^ k, so it equals the low
        // 16 bits of ~(seed3 ^ 0x705e).
        String declaringClass0 = StringDecodingProvider.decodeString("", (short) (~seed3 & ~0x705e | 0x705e & seed3));
        int seed4 = ScrambledRandom.nextInt2();
        // Same complement-of-xor form: key4 is the low 16 bits of ~(seed4 ^ 0x4070).
        short key4 = (short) (~seed4 & ~0x4070 | 0x4070 & seed4);
        // The cast keeps only the low 16 bits, so the 0xffff prefix of the constant only flips
        // bits that are then discarded.
        short key5 = (short) (ScrambledRandom.nextInt2() ^ 0xffff83a2);
        int[] chars1 = new int[3];
        CharCursor cursor1 = new CharCursor("");
        int pos2 = 0;
        while (cursor1.hasNext()) {
            int codePoint = cursor1.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int sum = (key4 & pos2) + (key4 | pos2);
            // With the add identity the decoded value is value + key4 + pos2 - key5, so each
            // position gets its own offset from the running index.
            chars1[pos2] = codec.increment((sum & value) + (value | sum) - key5);
            pos2++;
        }
        String methodName0 = new String(chars1, 0, pos2);
        int seed5 = SeedStream.nextInt3();
        short key7 = (short) (~seed5 & 0x2989 | ~0x2989 & seed5);
        int[] chars2 = new int[27];
        CharCursor cursor2 = new CharCursor("");
        int pos3 = 0;
        while (cursor2.hasNext()) {
            int codePoint = cursor2.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Subtracts key7 + pos3 from the decoded value; here the index is advanced with a
            // plain pos3++.
            chars2[pos3] = codec.increment(codec.decrement(codePoint) - ((key7 & pos3) + (key7 | pos3)));
            pos3++;
        }
        // Class.forName throws ClassNotFoundException if the decoded name does not resolve; the
        // method's throws Throwable clause lets that pass straight to the caller.
        Class<?> type0 = Class.forName(new String(chars2, 0, pos3));
        int seed6 = ScrambledRandom.nextInt2();
        // Since 0xffff9637 is the complement of 0x69c8, (~s | k) & (s | ~k) is the complement of
        // an xor, so key8 is the low 16 bits of ~(seed6 ^ 0x69c8).
        short key8 = (short) ((~seed6 | 0x69c8) & (seed6 | 0xffff9637));
        int[] chars3 = new int[16];
        CharCursor cursor3 = new CharCursor("");
        int pos4 = 0;
        while (cursor3.hasNext()) {
            int codePoint = cursor3.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The loop below adds pos4 to 2 * key8, so the character decodes as value - (2 * key8
            // + pos4).
            int sum = key8 + key8;
            int addend = pos4;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            chars3[pos4] = codec.increment(value - sum);
            // (p | 1) + (p & 1) equals p + 1 for any p, because a + b = (a | b) + (a & b); for p =
            // 2 it is 3 + 0 = 3.
            pos4 = (pos4 | 1) + (pos4 & 1);
        }
        Class type1 = Class.forName(new String(chars3, 0, pos4));
        int seed7 = PcgRandom.nextInt();
        short key9 = (short) (~seed7 & 0x4daa | ~0x4daa & seed7);
        int[] chars4 = new int[16];
        CharCursor cursor4 = new CharCursor("");
        int pos5 = 0;
        while (cursor4.hasNext()) {
            int codePoint = cursor4.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The mask depends on the index, so the result is value + (key9 ^ pos5); for key9 = 6
            // and pos5 = 3 the mask is 5.
            int mask = key9 ^ pos5;
            chars4[pos5] = codec.increment((mask & value) + (mask | value));
            int carry = 1;
            while (carry != 0) {
                int xor = pos5 ^ carry;
                carry = (carry & pos5) << 1;
                pos5 = xor;
            }
        }
        Class type2 = Class.forName(new String(chars4, 0, pos5));
        int seed8 = SeedStream.nextInt3();
        short key10 = (short) (~seed8 & 0x27d | ~0x27d & seed8);
        short key11 = (short) (SeedStream.nextInt3() ^ 0x17de);
        int[] chars5 = new int[16];
        CharCursor cursor5 = new CharCursor("");
        int pos6 = 0;
        while (cursor5.hasNext()) {
            int codePoint = cursor5.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Decodes as value - (key10 + pos6) - key11. The index steps by one through the (p &
            // 1) + (p | 1) form.
            chars5[pos6] = codec.increment(codec.decrement(codePoint) - (key10 + pos6) - key11);
            pos6 = (pos6 & 1) + (pos6 | 1);
        }
        // The parameter types are listed in constructor order, with the primitive int last, and
        // they must line up one for one with args0 below or getConstructor fails with
        // NoSuchMethodException.
        Class[] paramTypes0 = {type1, type2, Class.forName(new String(chars5, 0, pos6)), int.class};
        // Argument order is declaring class, method name, file name, then the int. Autoboxing
        // turns 444 into an Integer, which newInstance unboxes for the int parameter.
        Object[] args0 = {declaringClass0, methodName0, fileName0, 444};
        // getConstructor finds only public constructors of type0, so a matching non-public
        // constructor would not be found here.
        Constructor<?> constructor0 = type0.getConstructor(paramTypes0);
        Object instance0;
        try {
            // setAccessible(true) is set before newInstance so that access checks do not block the
            // call.
            constructor0.setAccessible(true);
            instance0 = constructor0.newInstance(args0);
        } catch (InvocationTargetException invocationError) {
            // Rethrows the exception that the constructor itself raised, not the reflective
            // wrapper, so the caller sees the underlying failure type.
            throw invocationError.getCause();
        }
        // StackTraceElement is final, so this cast succeeds only if type0 is exactly that class;
        // in that case the four-argument constructor used takes the int as the element's line
        // number.
        StackTraceElement element0 = (StackTraceElement) instance0;
        // Both keys are truncated to 16 bits after the xor, so only the low halves of the two
        // PcgRandom results matter.
        short key12 = (short) (PcgRandom.nextInt() ^ 0x2e01);
        short key13 = (short) (PcgRandom.nextInt() ^ 0x13c6);
        int[] chars6 = new int[21];
        CharCursor cursor6 = new CharCursor("");
        int pos7 = 0;
        while (cursor6.hasNext()) {
            int codePoint = cursor6.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int offset = key12;
            int addend = pos7;
            while (addend != 0) {
                int xor = offset ^ addend;
                addend = (addend & offset) << 1;
                offset = xor;
            }
            // offset holds key12 + pos7 from the carry loop above; the loop below adds key13, so
            // the character becomes value - (key12 + pos7) + key13.
            int diff = value - offset;
            int carry = key13;
            while (carry != 0) {
                int xor = diff ^ carry;
                carry = (diff & carry) << 1;
                diff = xor;
            }
            chars6[pos7] = codec.increment(diff);
            pos7 = (pos7 | 1) + (pos7 & 1);
        }
        String declaringClass1 = new String(chars6, 0, pos7);
        // Only the low 16 bits of StringDecryptor.getSeedInt() ^ 0x391b survive the cast to short.
        short key15 = (short) (StringDecryptor.getSeedInt() ^ 0x391b);
        int[] chars7 = new int[7];
        CharCursor cursor7 = new CharCursor("");
        int pos8 = 0;
        while (cursor7.hasNext()) {
            int codePoint = cursor7.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // Triples the key before the index is added, so the character becomes value + 3 *
            // key15 + pos8; for key15 = 2 and pos8 = 1 the offset is 7.
            int sum = key15 + key15 + key15;
            int addend = pos8;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            chars7[pos8] = codec.increment((sum & value) + (value | sum));
            pos8++;
        }
        String methodName1 = new String(chars7, 0, pos8);
        // The file name for the second element comes from a helper decoder instead of an inline
        // loop, keyed by the low 16 bits of the random value ^ 0xc4ce.
        String fileName1 = Bootstrapper.decodeText("", (short) (Generator.getRandomInt() ^ 0xffffc4ce));
        short key18 = (short) (SeedStream.nextInt3() ^ 0x33f4);
        int[] chars8 = new int[27];
        CharCursor cursor8 = new CharCursor("");
        int pos9 = 0;
        while (cursor8.hasNext()) {
            int codePoint = cursor8.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // addend and sum start equal, so the carry loop doubles the key; the character becomes
            // 2 * key18 + pos9 + value.
            int addend = key18;
            int sum = addend;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            chars8[pos9] = codec.increment(sum + pos9 + value);
            pos9++;
        }
        Class<?> type3 = Class.forName(new String(chars8, 0, pos9));
        int seed9 = PcgRandom.nextInt();
        short key19 = (short) (~seed9 & 0x23d4 | ~0x23d4 & seed9);
        int[] chars9 = new int[16];
        CharCursor cursor9 = new CharCursor("");
        int pos10 = 0;
        while (cursor9.hasNext()) {
            int codePoint = cursor9.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // xor with the index gives each position a different offset: value - (key19 ^ pos10).
            chars9[pos10] = codec.increment(codec.decrement(codePoint) - (key19 ^ pos10));
            pos10 = (pos10 | 1) + (pos10 & 1);
        }
        Class type4 = Class.forName(new String(chars9, 0, pos10));
        short key20 = (short) (StringDecryptor.getSeedInt() ^ 0x5ab5);
        int[] chars10 = new int[16];
        CharCursor cursor10 = new CharCursor("");
        while (cursor10.hasNext()) {
            int codePoint = cursor10.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // pos0 is still 0 here, so this loop starts at the first slot. KeyTable.keyTable is
            // read cyclically through the modulo, so indexes past its length wrap around to the
            // start of the table.
            short tableEntry = KeyTable.keyTable[pos0 % KeyTable.keyTable.length];
            int sum = key20;
            int addend = pos0;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            // (t | s) & (~s | ~t) is t ^ s, so the character is value - (tableEntry ^ (key20 +
            // pos0)).
            chars10[pos0] = codec.increment(value - ((tableEntry | sum) & (~sum | ~tableEntry)));
            pos0++;
        }
        Class type5 = Class.forName(new String(chars10, 0, pos0));
        int seed10 = SeedPool.nextSeed();
        // 0xffffe3df is the complement of 0x1c20 in this (~s | ~k) & (s | k) form, which makes
        // key21 the low 16 bits of seed10 ^ 0x1c20.
        short key21 = (short) ((~seed10 | 0xffffe3df) & (seed10 | 0x1c20));
        int seed11 = SeedPool.nextSeed();
        short key22 = (short) (~seed11 & 0x507e | ~0x507e & seed11);
        int[] chars11 = new int[16];
        CharCursor cursor11 = new CharCursor("");
        int pos11 = 0;
        while (cursor11.hasNext()) {
            int codePoint = cursor11.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Multiplication binds before ^, so the subtracted term is (pos11 * key22) ^ key21; at
            // pos11 = 0 it reduces to key21.
            chars11[pos11] = codec.increment(codec.decrement(codePoint) - (pos11 * key22 ^ key21));
            int carry = 1;
            while (carry != 0) {
                int xor = pos11 ^ carry;
                carry = (pos11 & carry) << 1;
                pos11 = xor;
            }
        }
        // Built like paramTypes0; the four entries must match args1 in count, order and type.
        Class[] paramTypes1 = {type4, type5, Class.forName(new String(chars11, 0, pos11)), int.class};
        // Second element; the same int value 488 is used again for the third element.
        Object[] args1 = {declaringClass1, methodName1, fileName1, 488};
        Constructor<?> constructor1 = type3.getConstructor(paramTypes1);
        Object instance1;
        try {
            constructor1.setAccessible(true);
            instance1 = constructor1.newInstance(args1);
        } catch (InvocationTargetException invocationError) {
            throw invocationError.getCause();
        }
        // Like element0, this cast requires type3 to be StackTraceElement itself.
        StackTraceElement element1 = (StackTraceElement) instance1;
        int seed12 = SeedPool.nextSeed();
        short key23 = (short) (~seed12 & 0x7850 | ~0x7850 & seed12);
        int seed13 = SeedPool.nextSeed();
        short key24 = (short) (~seed13 & 0x6276 | ~0x6276 & seed13);
        int[] chars12 = new int[59];
        CharCursor cursor12 = new CharCursor("");
        int pos12 = 0;
        while (cursor12.hasNext()) {
            int codePoint = cursor12.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            chars12[pos12] = codec.increment(codec.decrement(codePoint)
                    - (KeyTable.keyTable[pos12 % KeyTable.keyTable.length] ^ pos12 * key24 + key23));
            int carry = 1;
            while (carry != 0) {
                int xor = pos12 ^ carry;
                carry = (pos12 & carry) << 1;
                pos12 = xor;
            }
        }
        String declaringClass2 = new String(chars12, 0, pos12);
        short key26 = (short) (Entropy.getSeedInt() ^ 0x676e);
        int seed14 = Entropy.getSeedInt();
        // Two keys go to a helper decoder; key26 is computed first, so the Entropy seeds are drawn
        // in the order in which they appear in the code.
        String methodName2 = ShortKeyDecoder.decode("", key26, (short) (~seed14 & 0x5a2c | ~0x5a2c & seed14));
        int seed15 = Entropy.getSeedInt();
        int seed16 = Entropy.getSeedInt();
        // The second key uses the complement pair 0xffffc657 and 0x39a8, so it is the low 16 bits
        // of seed16 ^ 0x39a8.
        String fileName2 = DualKeyDecoder.decode("",
                (short) (~seed15 & 0x6c64 | ~0x6c64 & seed15), (short) ((~seed16 | 0xffffc657) & (seed16 | 0x39a8)));
        int seed17 = StringDecryptor.getSeedInt();
        short key29 = (short) (~seed17 & 0x1ce8 | ~0x1ce8 & seed17);
        int[] chars13 = new int[27];
        CharCursor cursor13 = new CharCursor("");
        int pos13 = 0;
        while (cursor13.hasNext()) {
            int codePoint = cursor13.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short tableEntry = KeyTable.keyTable[pos13 % KeyTable.keyTable.length];
            int doubled = key29 + key29;
            // doubled is 2 * key29, so sum is 2 * key29 + pos13, and the character becomes (sum ^
            // tableEntry) + value.
            int sum = (doubled & pos13) + (doubled | pos13);
            chars13[pos13] = codec.increment((~sum & tableEntry | ~tableEntry & sum) + value);
            int carry = 1;
            while (carry != 0) {
                int xor = pos13 ^ carry;
                carry = (carry & pos13) << 1;
                pos13 = xor;
            }
        }
        Class<?> type6 = Class.forName(new String(chars13, 0, pos13));
        int seed18 = SeedSource.randomInt();
        // 0xffffc241 is the complement of 0x3dbe in the (~s | k) & (s | ~k) form, so key30 is the
        // low 16 bits of ~(seed18 ^ 0x3dbe).
        short key30 = (short) ((~seed18 | 0x3dbe) & (seed18 | 0xffffc241));
        int seed19 = SeedSource.randomInt();
        short key31 = (short) (~seed19 & ~0x6aac | 0x6aac & seed19);
        int[] chars14 = new int[16];
        CharCursor cursor14 = new CharCursor("");
        int pos14 = 0;
        while (cursor14.hasNext()) {
            int codePoint = cursor14.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int sum = key30 + pos14;
            while (value != 0) {
                int xor = sum ^ value;
                value = (value & sum) << 1;
                sum = xor;
            }
            // After value has been folded into key30 + pos14, key31 is added the same way, so the
            // character decodes as value + key30 + pos14 + key31.
            int addend = key31;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = xor;
            }
            chars14[pos14] = codec.increment(sum);
            int carry = 1;
            while (carry != 0) {
                int xor = pos14 ^ carry;
                carry = (pos14 & carry) << 1;
                pos14 = xor;
            }
        }
        Class type7 = Class.forName(new String(chars14, 0, pos14));
        int seed20 = SeedPool.nextSeed();
        short key32 = (short) (~seed20 & 0x6c0a | ~0x6c0a & seed20);
        int[] chars15 = new int[16];
        CharCursor cursor15 = new CharCursor("");
        int pos15 = 0;
        while (cursor15.hasNext()) {
            int codePoint = cursor15.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int sum = key32;
            int addend = pos15;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            // sum already holds key32 + pos15 from the carry loop, so the character is value +
            // key32 + pos15.
            chars15[pos15] = codec.increment(sum + value);
            int carry = 1;
            while (carry != 0) {
                int xor = pos15 ^ carry;
                carry = (pos15 & carry) << 1;
                pos15 = xor;
            }
        }
        Class type8 = Class.forName(new String(chars15, 0, pos15));
        short key33 = (short) (StringDecryptor.getSeedInt() ^ 0x4f37);
        int seed21 = StringDecryptor.getSeedInt();
        short key34 = (short) (~seed21 & 0x5dc | ~0x5dc & seed21);
        int[] chars16 = new int[16];
        CharCursor cursor16 = new CharCursor("");
        int pos16 = 0;
        while (cursor16.hasNext()) {
            int codePoint = cursor16.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int sum = key33 + pos16;
            while (value != 0) {
                int xor = sum ^ value;
                value = (sum & value) << 1;
                sum = xor;
            }
            // sum holds value + key33 + pos16, and key34 is subtracted last.
            chars16[pos16] = codec.increment(sum - key34);
            pos16 = (pos16 | 1) + (pos16 & 1);
        }
        Class[] paramTypes2 = {type7, type8, Class.forName(new String(chars16, 0, pos16)), int.class};
        // Third element; its three strings are reused unchanged by the fourth element with a
        // different int.
        Object[] args2 = {declaringClass2, methodName2, fileName2, 488};
        Constructor<?> constructor2 = type6.getConstructor(paramTypes2);
        Object instance2;
        try {
            constructor2.setAccessible(true);
            instance2 = constructor2.newInstance(args2);
        } catch (InvocationTargetException invocationError) {
            throw invocationError.getCause();
        }
        StackTraceElement element2 = (StackTraceElement) instance2;
        int seed22 = SeedStream.nextInt3();
        short key35 = (short) (~seed22 & 0x66a3 | ~0x66a3 & seed22);
        int[] chars17 = new int[27];
        CharCursor cursor17 = new CharCursor("");
        int pos17 = 0;
        while (cursor17.hasNext()) {
            int codePoint = cursor17.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Straight offset per index: value - (key35 + pos17).
            chars17[pos17] = codec.increment(codec.decrement(codePoint) - (key35 + pos17));
            pos17++;
        }
        Class<?> type9 = Class.forName(new String(chars17, 0, pos17));
        int seed23 = Entropy.getSeedInt();
        // The class name comes from the alternate helper decoder; the key is the low 16 bits of
        // seed23 ^ 0x3830.
        Class type10 = Class.forName(StringDecodingProvider.decodeStringAlt("",
                (short) ((~seed23 | 0xffffc7cf) & (seed23 | 0x3830))));
        int seed24 = Entropy.getSeedInt();
        Class type11 = Class.forName(RegisterResponseHandler.decodeString("",
                (short) (~seed24 & 0x22c0 | ~0x22c0 & seed24)));
        short key36 = (short) (Generator.getRandomInt() ^ 0xffffe176);
        int seed25 = Generator.getRandomInt();
        short key37 = (short) (~seed25 & ~0x3545 | 0x3545 & seed25);
        int[] chars18 = new int[16];
        CharCursor cursor18 = new CharCursor("");
        int pos18 = 0;
        while (cursor18.hasNext()) {
            int codePoint = cursor18.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Decodes as value - (key36 + pos18) - key37.
            chars18[pos18] = codec.increment(codec.decrement(codePoint) - ((key36 & pos18) + (key36 | pos18)) - key37);
            pos18++;
        }
        Class[] paramTypes3 = {type10, type11, Class.forName(new String(chars18, 0, pos18)), int.class};
        // Repeats declaringClass2, methodName2 and fileName2 from the third element; only the int,
        // 442, differs.
        Object[] args3 = {declaringClass2, methodName2, fileName2, 442};
        Constructor<?> constructor3 = type9.getConstructor(paramTypes3);
        Object instance3;
        try {
            constructor3.setAccessible(true);
            instance3 = constructor3.newInstance(args3);
        } catch (InvocationTargetException invocationError) {
            throw invocationError.getCause();
        }
        // The fourth element is complete here; the decoding that follows feeds the fifth element.
        StackTraceElement element3 = (StackTraceElement) instance3;
        int seed26 = ScrambledRandom.nextInt2();
        short key38 = (short) ((~seed26 | 0x59ec) & (seed26 | 0xffffa613));
        int seed27 = ScrambledRandom.nextInt2();
        short key39 = (short) ((~seed27 | 0x539b) & (seed27 | 0xffffac64));
        int[] chars19 = new int[38];
        CharCursor cursor19 = new CharCursor("");
        int pos19 = 0;
        while (cursor19.hasNext()) {
            int codePoint = cursor19.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Subtracts key38 + pos19 and adds key39 back; the 38-slot buffer bounds this file
            // name.
            chars19[pos19] = codec.increment(codec.decrement(codePoint) - ((key38 & pos19) + (key38 | pos19)) + key39);
            pos19 = (pos19 | 1) + (pos19 & 1);
        }
        String fileName4 = new String(chars19, 0, pos19);
        short key41 = (short) (SeedSource.randomInt() ^ 0xffffd3c6);
        int[] chars20 = new int[53];
        CharCursor cursor20 = new CharCursor("");
        int pos20 = 0;
        while (cursor20.hasNext()) {
            int codePoint = cursor20.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The offset is 3 * key41 + pos20, added to the value.
            int sum = key41 + key41 + key41;
            int addend = pos20;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            chars20[pos20] = codec.increment(sum + value);
            pos20 = (pos20 | 1) + (pos20 & 1);
        }
        String declaringClass4 = new String(chars20, 0, pos20);
        short key43 = (short) (Generator.getRandomInt() ^ 0xffff8adb);
        int[] chars21 = new int[14];
        CharCursor cursor21 = new CharCursor("");
        int pos21 = 0;
        while (cursor21.hasNext()) {
            int codePoint = cursor21.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The decoded character is value - (3 * key43 + pos21).
            int sum = key43 + key43 + key43;
            int addend = pos21;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            int carry = 1;
            chars21[pos21] = codec.increment(value - sum);
            while (carry != 0) {
                int xor = pos21 ^ carry;
                carry = (pos21 & carry) << 1;
                pos21 = xor;
            }
        }
        String methodName4 = new String(chars21, 0, pos21);
        short key45 = (short) (StringDecryptor.getSeedInt() ^ 0x3dea);
        int[] chars22 = new int[27];
        CharCursor cursor22 = new CharCursor("");
        int pos22 = 0;
        while (cursor22.hasNext()) {
            int codePoint = cursor22.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The first carry loop doubles key45 and the second adds pos22, so the character is
            // value + 2 * key45 + pos22.
            int addend = key45;
            int sum = addend;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            int offset = pos22;
            while (offset != 0) {
                int xor = sum ^ offset;
                offset = (sum & offset) << 1;
                sum = xor;
            }
            chars22[pos22] = codec.increment((sum & value) + (sum | value));
            pos22 = (pos22 | 1) + (pos22 & 1);
        }
        Class<?> type12 = Class.forName(new String(chars22, 0, pos22));
        // Another helper-decoded class name, keyed by the low 16 bits of the random value ^
        // 0xfa71.
        Class type13 = Class.forName(CertificateKeys.decodeString("", (short) (Generator.getRandomInt() ^ 0xfffffa71)));
        short key46 = (short) (PcgRandom.nextInt() ^ 0x63f8);
        int[] chars23 = new int[16];
        CharCursor cursor23 = new CharCursor("");
        int pos23 = 0;
        while (cursor23.hasNext()) {
            int codePoint = cursor23.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            chars23[pos23] = codec.increment(codec.decrement(codePoint)
                    - (KeyTable.keyTable[pos23 % KeyTable.keyTable.length] ^ key46 + pos23));
            pos23++;
        }
        Class type14 = Class.forName(new String(chars23, 0, pos23));
        short key47 = (short) (PcgRandom.nextInt() ^ 0x2658);
        int seed28 = PcgRandom.nextInt();
        short key48 = (short) (~seed28 & 0x1408 | ~0x1408 & seed28);
        int[] chars24 = new int[16];
        CharCursor cursor24 = new CharCursor("");
        int pos24 = 0;
        while (cursor24.hasNext()) {
            int codePoint = cursor24.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The product depends on the index; the next line's (p | k) & (~p | ~k) form is p ^
            // key47, so the character is value - ((pos24 * key48) ^ key47).
            int product = pos24 * key48;
            chars24[pos24] = codec.increment(value - ((product | key47) & (~product | ~key47)));
            int carry = 1;
            while (carry != 0) {
                int xor = pos24 ^ carry;
                carry = (carry & pos24) << 1;
                pos24 = xor;
            }
        }
        Class[] paramTypes4 = {type13, type14, Class.forName(new String(chars24, 0, pos24)), int.class};
        // Fifth element; args4 draws on fileName4, declaringClass4 and methodName4, all decoded
        // above.
        Object[] args4 = {declaringClass4, methodName4, fileName4, 169};
        Constructor<?> constructor4 = type12.getConstructor(paramTypes4);
        Object instance4;
        try {
            constructor4.setAccessible(true);
            instance4 = constructor4.newInstance(args4);
        } catch (InvocationTargetException invocationError) {
            throw invocationError.getCause();
        }
        StackTraceElement element4 = (StackTraceElement) instance4;
        int seed29 = ScrambledRandom.nextInt2();
        // The two key arguments are evaluated left to right, so the ScrambledRandom calls happen
        // in that order.
        String fileName5 = ReflectiveTaskRunner3.decodeString("",
                (short) ((~seed29 | 0x252b) & (seed29 | 0xffffdad4)), (short) (ScrambledRandom.nextInt2() ^ 0xfffff027));
        int seed30 = Generator.getRandomInt();
        short key50 = (short) (~seed30 & ~0x21e9 | 0x21e9 & seed30);
        int seed31 = Generator.getRandomInt();
        short key51 = (short) ((~seed31 | 0x79c9) & (seed31 | 0xffff8636));
        int[] chars25 = new int[51];
        CharCursor cursor25 = new CharCursor("");
        int pos25 = 0;
        while (cursor25.hasNext()) {
            int codePoint = cursor25.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int product = pos25 * key51;
            // (~p & k) | (~k & p) is p ^ k, so the character is value + ((pos25 * key51) ^ key50).
            int mixed = ~product & key50 | ~key50 & product;
            chars25[pos25] = codec.increment((mixed & value) + (value | mixed));
            pos25++;
        }
        String declaringClass5 = new String(chars25, 0, pos25);
        int seed32 = ScrambledRandom.nextInt2();
        short key53 = (short) ((~seed32 | 0x70a9) & (seed32 | 0xffff8f56));
        int seed33 = ScrambledRandom.nextInt2();
        short key54 = (short) (~seed33 & ~0x404 | 0x404 & seed33);
        int[] chars26 = new int[3];
        CharCursor cursor26 = new CharCursor("");
        int pos26 = 0;
        while (cursor26.hasNext()) {
            int codePoint = cursor26.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short tableEntry = KeyTable.keyTable[pos26 % KeyTable.keyTable.length];
            // The offset is 2 * key53 + pos26 * key54; the next line xors it with the table entry,
            // and the carry loop then adds value.
            int offset = key53 + key53 + pos26 * key54;
            int sum = (~tableEntry | ~offset) & (tableEntry | offset);
            while (value != 0) {
                int xor = sum ^ value;
                value = (value & sum) << 1;
                sum = xor;
            }
            int carry = 1;
            chars26[pos26] = codec.increment(sum);
            while (carry != 0) {
                int xor = pos26 ^ carry;
                carry = (pos26 & carry) << 1;
                pos26 = xor;
            }
        }
        // methodName5 is used by the sixth element and again by the tenth.
        String methodName5 = new String(chars26, 0, pos26);
        int seed34 = SeedSource.randomInt();
        short key56 = (short) (~seed34 & ~0x59f7 | 0x59f7 & seed34);
        int[] chars27 = new int[27];
        CharCursor cursor27 = new CharCursor("");
        int pos27 = 0;
        while (cursor27.hasNext()) {
            int codePoint = cursor27.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short tableEntry = KeyTable.keyTable[pos27 % KeyTable.keyTable.length];
            int sum = key56 + key56;
            int addend = pos27;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            // The table entry is xored with 2 * key56 + pos27 and the result is added to the
            // value.
            int mixed = (~tableEntry | ~sum) & (tableEntry | sum);
            chars27[pos27] = codec.increment((mixed & value) + (value | mixed));
            pos27++;
        }
        Class<?> type15 = Class.forName(new String(chars27, 0, pos27));
        int seed35 = Entropy.getSeedInt();
        int seed36 = Entropy.getSeedInt();
        // Both keys for KeyPairDecoder are computed from two Entropy seeds drawn in argument
        // order.
        Class type16 = Class.forName(KeyPairDecoder.decode("",
                (short) ((~seed35 | 0xffffe304) & (seed35 | 0x1cfb)), (short) (~seed36 & 0x21dd | ~0x21dd & seed36)));
        int seed37 = StringDecryptor.getSeedInt();
        short key57 = (short) ((~seed37 | 0xffff85d6) & (seed37 | 0x7a29));
        int[] chars28 = new int[16];
        CharCursor cursor28 = new CharCursor("");
        int pos28 = 0;
        while (cursor28.hasNext()) {
            int codePoint = cursor28.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int sum = (key57 & pos28) + (key57 | pos28);
            // Decodes as value + key57 + pos28.
            chars28[pos28] = codec.increment((sum & value) + (value | sum));
            pos28 = (pos28 | 1) + (pos28 & 1);
        }
        // The third parameter type is decoded inline; the SeedStream values for its two keys are
        // drawn in argument order.
        Class[] paramTypes5 = {type16, Class.forName(new String(chars28, 0, pos28)),
                Class.forName(CacheClearTask.decodeString("", (short) (SeedStream.nextInt3() ^ 0x42ca),
                (short) (SeedStream.nextInt3() ^ 0x6b30))), int.class};
        // Sixth element; it takes fileName5 from the helper decoder rather than from an inline
        // loop.
        Object[] args5 = {declaringClass5, methodName5, fileName5, 273};
        Constructor<?> constructor5 = type15.getConstructor(paramTypes5);
        Object instance5;
        try {
            constructor5.setAccessible(true);
            instance5 = constructor5.newInstance(args5);
        } catch (InvocationTargetException invocationError) {
            throw invocationError.getCause();
        }
        StackTraceElement element5 = (StackTraceElement) instance5;
        int seed38 = SeedSource.randomInt();
        short key58 = (short) ((~seed38 | 0x52bc) & (seed38 | 0xffffad43));
        int[] chars29 = new int[18];
        CharCursor cursor29 = new CharCursor("");
        int pos29 = 0;
        while (cursor29.hasNext()) {
            int codePoint = cursor29.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int sum = key58;
            int addend = pos29;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = xor;
            }
            int carry = 1;
            // sum holds key58 + pos29, which is subtracted; the 18-slot buffer bounds this
            // declaring class name.
            chars29[pos29] = codec.increment(value - sum);
            while (carry != 0) {
                int xor = pos29 ^ carry;
                carry = (pos29 & carry) << 1;
                pos29 = xor;
            }
        }
        String declaringClass6 = new String(chars29, 0, pos29);
        int seed39 = SeedPool.nextSeed();
        short key60 = (short) (~seed39 & 0x6245 | ~0x6245 & seed39);
        int[] chars30 = new int[14];
        CharCursor cursor30 = new CharCursor("");
        int pos30 = 0;
        while (cursor30.hasNext()) {
            int codePoint = cursor30.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Subtracts 2 * key60 + pos30; methodName6 is used only by the seventh element.
            chars30[pos30] = codec.increment(codec.decrement(codePoint) - (key60 + key60 + pos30));
            pos30++;
        }
        String methodName6 = new String(chars30, 0, pos30);
        int seed40 = StringDecryptor.getSeedInt();
        short key62 = (short) (~seed40 & 0x427 | ~0x427 & seed40);
        int[] chars31 = new int[12];
        CharCursor cursor31 = new CharCursor("");
        int pos31 = 0;
        while (cursor31.hasNext()) {
            int codePoint = cursor31.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The per-index key is key62 ^ pos31, and the carry loop adds value to it.
            int sum = key62 ^ pos31;
            while (value != 0) {
                int xor = sum ^ value;
                value = (value & sum) << 1;
                sum = xor;
            }
            chars31[pos31] = codec.increment(sum);
            pos31 = (pos31 | 1) + (pos31 & 1);
        }
        // fileName6 is used by the seventh element and again by the eighth.
        String fileName6 = new String(chars31, 0, pos31);
        short key64 = (short) (ScrambledRandom.nextInt2() ^ 0xffff9370);
        int seed41 = ScrambledRandom.nextInt2();
        short key65 = (short) (~seed41 & ~0x1928 | 0x1928 & seed41);
        int[] chars32 = new int[27];
        CharCursor cursor32 = new CharCursor("");
        int pos32 = 0;
        while (cursor32.hasNext()) {
            int codePoint = cursor32.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Decodes as value - (key64 + pos32) - key65.
            chars32[pos32] = codec.increment(codec.decrement(codePoint) - ((key64 & pos32) + (key64 | pos32)) - key65);
            int carry = 1;
            while (carry != 0) {
                int xor = pos32 ^ carry;
                carry = (carry & pos32) << 1;
                pos32 = xor;
            }
        }
        Class<?> type17 = Class.forName(new String(chars32, 0, pos32));
        short key66 = (short) (ScrambledRandom.nextInt2() ^ 0xffff99b6);
        short key67 = (short) (ScrambledRandom.nextInt2() ^ 0xffff9c58);
        int[] chars33 = new int[16];
        CharCursor cursor33 = new CharCursor("");
        int pos33 = 0;
        while (cursor33.hasNext()) {
            int codePoint = cursor33.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // value first drops by key66 + pos33; the next line adds key67 through the (a & b) +
            // (a | b) form.
            int value = codec.decrement(codePoint) - (key66 + pos33);
            chars33[pos33] = codec.increment((value & key67) + (value | key67));
            int carry = 1;
            while (carry != 0) {
                int xor = pos33 ^ carry;
                carry = (carry & pos33) << 1;
                pos33 = xor;
            }
        }
        Class type18 = Class.forName(new String(chars33, 0, pos33));
        int seed42 = ScrambledRandom.nextInt2();
        short key68 = (short) (~seed42 & ~0x77df | 0x77df & seed42);
        int[] chars34 = new int[16];
        CharCursor cursor34 = new CharCursor("");
        int pos34 = 0;
        while (cursor34.hasNext()) {
            int codePoint = cursor34.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The offset is 3 * key68 + pos34, added to the value.
            int tripled = key68 + key68 + key68;
            chars34[pos34] = codec.increment((tripled & pos34) + (tripled | pos34) + value);
            int carry = 1;
            while (carry != 0) {
                int xor = pos34 ^ carry;
                carry = (carry & pos34) << 1;
                pos34 = xor;
            }
        }
        Class type19 = Class.forName(new String(chars34, 0, pos34));
        int seed43 = Entropy.getSeedInt();
        short key69 = (short) (~seed43 & 0x2e79 | ~0x2e79 & seed43);
        int[] chars35 = new int[16];
        CharCursor cursor35 = new CharCursor("");
        int pos35 = 0;
        while (cursor35.hasNext()) {
            int codePoint = cursor35.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int sum = key69 + key69 + key69;
            int addend = pos35;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            // The subtracted term is 3 * key69 + pos35, built up by the carry loop above.
            chars35[pos35] = codec.increment(value - sum);
            pos35 = (pos35 & 1) + (pos35 | 1);
        }
        Class[] paramTypes6 = {type18, type19, Class.forName(new String(chars35, 0, pos35)), int.class};
        // Seventh element, paired with the int 739.
        Object[] args6 = {declaringClass6, methodName6, fileName6, 739};
        Constructor<?> constructor6 = type17.getConstructor(paramTypes6);
        Object instance6;
        try {
            constructor6.setAccessible(true);
            instance6 = constructor6.newInstance(args6);
        } catch (InvocationTargetException invocationError) {
            throw invocationError.getCause();
        }
        StackTraceElement element6 = (StackTraceElement) instance6;
        int seed44 = PcgRandom.nextInt();
        short key70 = (short) (~seed44 & 0x7368 | ~0x7368 & seed44);
        int[] chars36 = new int[15];
        CharCursor cursor36 = new CharCursor("");
        int pos36 = 0;
        while (cursor36.hasNext()) {
            int codePoint = cursor36.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Decodes as value + 2 * key70 + pos36, written as a plain sum.
            chars36[pos36] = codec.increment(key70 + key70 + pos36 + codec.decrement(codePoint));
            pos36++;
        }
        String methodName7 = new String(chars36, 0, pos36);
        int seed45 = SeedSource.randomInt();
        // The constructor's class for the eighth element comes from CertificateKeys' decoder, the
        // same helper used for type13 but with a different key.
        Class<?> type20 = Class.forName(CertificateKeys.decodeString("",
                (short) ((~seed45 | 0x13b6) & (seed45 | 0xffffec49))));
        int seed46 = SeedPool.nextSeed();
        short key72 = (short) (~seed46 & 0x2c7f | ~0x2c7f & seed46);
        int[] chars37 = new int[16];
        CharCursor cursor37 = new CharCursor("");
        int pos37 = 0;
        while (cursor37.hasNext()) {
            int codePoint = cursor37.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short tableEntry = KeyTable.keyTable[pos37 % KeyTable.keyTable.length];
            int addend = pos37;
            int sum = key72;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            // The table entry is xored with key72 + pos37, and the result is subtracted.
            chars37[pos37] = codec.increment(value - (~sum & tableEntry | ~tableEntry & sum));
            pos37++;
        }
        Class type21 = Class.forName(new String(chars37, 0, pos37));
        int seed47 = Entropy.getSeedInt();
        int seed48 = Entropy.getSeedInt();
        // Both keys use complement pairs, which makes them the low 16 bits of seed47 ^ 0x1480 and
        // seed48 ^ 0x6da0.
        Class type22 = Class.forName(SplitKeyDecoder.decode("",
                (short) ((~seed47 | 0xffffeb7f) & (seed47 | 0x1480)), (short) ((~seed48 | 0xffff925f) & (seed48 | 0x6da0))));
        short key73 = (short) (SeedPool.nextSeed() ^ 0x4a3e);
        short key74 = (short) (SeedPool.nextSeed() ^ 0x7670);
        int[] chars38 = new int[16];
        CharCursor cursor38 = new CharCursor("");
        int pos38 = 0;
        while (cursor38.hasNext()) {
            int codePoint = cursor38.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short tableEntry = KeyTable.keyTable[pos38 % KeyTable.keyTable.length];
            int sum = pos38 * key74;
            int addend = key73;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            // The subtracted term is tableEntry ^ (pos38 * key74 + key73).
            chars38[pos38] = codec.increment(value - (~tableEntry & sum | ~sum & tableEntry));
            pos38 = (pos38 & 1) + (pos38 | 1);
        }
        Class[] paramTypes7 = {type21, type22, Class.forName(new String(chars38, 0, pos38)), int.class};
        // The eighth element reuses declaringClass6 and fileName6 from the seventh, with its own
        // method name and the int 95.
        Object[] args7 = {declaringClass6, methodName7, fileName6, 95};
        Constructor<?> constructor7 = type20.getConstructor(paramTypes7);
        Object instance7;
        try {
            constructor7.setAccessible(true);
            instance7 = constructor7.newInstance(args7);
        } catch (InvocationTargetException invocationError) {
            throw invocationError.getCause();
        }
        StackTraceElement element7 = (StackTraceElement) instance7;
        int seed49 = SeedStream.nextInt3();
        short key75 = (short) (~seed49 & 0x823 | ~0x823 & seed49);
        int seed50 = SeedStream.nextInt3();
        short key76 = (short) (~seed50 & 0x23c6 | ~0x23c6 & seed50);
        int[] chars39 = new int[11];
        CharCursor cursor39 = new CharCursor("");
        int pos39 = 0;
        while (cursor39.hasNext()) {
            int codePoint = cursor39.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int product = pos39 * key76;
            // The character is value + (key75 ^ pos39 * key76).
            int mixed = ~product & key75 | ~key75 & product;
            chars39[pos39] = codec.increment((mixed & value) + (value | mixed));
            pos39 = (pos39 | 1) + (pos39 & 1);
        }
        String fileName8 = new String(chars39, 0, pos39);
        int seed51 = Generator.getRandomInt();
        short key78 = (short) ((~seed51 | 0x5302) & (seed51 | 0xffffacfd));
        int seed52 = Generator.getRandomInt();
        short key79 = (short) (~seed52 & ~0x6a8f | 0x6a8f & seed52);
        int[] chars40 = new int[17];
        CharCursor cursor40 = new CharCursor("");
        int pos40 = 0;
        while (cursor40.hasNext()) {
            int codePoint = cursor40.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short tableEntry = KeyTable.keyTable[pos40 % KeyTable.keyTable.length];
            // The three carry loops build 2 * key78 + pos40 * key79, xor it with the table entry,
            // then add value.
            int addend = key78;
            int sum = addend;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = xor;
            }
            int product = pos40 * key79;
            while (product != 0) {
                int xor = sum ^ product;
                product = (product & sum) << 1;
                sum = xor;
            }
            int mixed = (~tableEntry | ~sum) & (tableEntry | sum);
            while (value != 0) {
                int xor = mixed ^ value;
                value = (value & mixed) << 1;
                mixed = xor;
            }
            chars40[pos40] = codec.increment(mixed);
            pos40++;
        }
        String declaringClass8 = new String(chars40, 0, pos40);
        int seed53 = SeedStream.nextInt3();
        short key81 = (short) ((~seed53 | 0xffffae81) & (seed53 | 0x517e));
        int[] chars41 = new int[4];
        CharCursor cursor41 = new CharCursor("");
        int pos41 = 0;
        while (cursor41.hasNext()) {
            int codePoint = cursor41.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short tableEntry = KeyTable.keyTable[pos41 % KeyTable.keyTable.length];
            int doubled = key81 + key81;
            // ^ binds after +, so the table entry is xored with 2 * key81 + pos41 and value is
            // added afterwards; only four slots are available.
            chars41[pos41] = codec.increment((tableEntry ^ (doubled & pos41) + (doubled | pos41)) + value);
            int carry = 1;
            while (carry != 0) {
                int xor = pos41 ^ carry;
                carry = (pos41 & carry) << 1;
                pos41 = xor;
            }
        }
        String methodName8 = new String(chars41, 0, pos41);
        int seed54 = SeedStream.nextInt3();
        short key83 = (short) (~seed54 & 0x2e86 | ~0x2e86 & seed54);
        short key84 = (short) (SeedStream.nextInt3() ^ 0x1fca);
        int[] chars42 = new int[27];
        CharCursor cursor42 = new CharCursor("");
        int pos42 = 0;
        while (cursor42.hasNext()) {
            int codePoint = cursor42.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // Decodes as value + key83 + pos42 + key84 through two chained carry loops.
            int sum = key83 + pos42;
            while (value != 0) {
                int xor = sum ^ value;
                value = (value & sum) << 1;
                sum = xor;
            }
            int carry = 1;
            int addend = key84;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = xor;
            }
            chars42[pos42] = codec.increment(sum);
            while (carry != 0) {
                int xor = pos42 ^ carry;
                carry = (pos42 & carry) << 1;
                pos42 = xor;
            }
        }
        Class<?> type23 = Class.forName(new String(chars42, 0, pos42));
        int seed55 = Entropy.getSeedInt();
        // Helper-decoded class name keyed by the low 16 bits of seed55 ^ 0x5b01.
        Class type24 = Class.forName(StringDecodingProvider.decodeString("", (short) (~seed55 & 0x5b01 | ~0x5b01 & seed55)));
        int seed56 = PcgRandom.nextInt();
        short key85 = (short) (~seed56 & 0x61cb | ~0x61cb & seed56);
        int seed57 = PcgRandom.nextInt();
        short key86 = (short) (~seed57 & 0x7781 | ~0x7781 & seed57);
        int[] chars43 = new int[16];
        CharCursor cursor43 = new CharCursor("");
        int pos43 = 0;
        while (cursor43.hasNext()) {
            int codePoint = cursor43.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int sum = (key85 & pos43) + (key85 | pos43);
            while (value != 0) {
                int xor = sum ^ value;
                value = (sum & value) << 1;
                sum = xor;
            }
            int carry = 1;
            // sum is value + key85 + pos43, and key86 is subtracted last.
            chars43[pos43] = codec.increment(sum - key86);
            while (carry != 0) {
                int xor = pos43 ^ carry;
                carry = (pos43 & carry) << 1;
                pos43 = xor;
            }
        }
        Class type25 = Class.forName(new String(chars43, 0, pos43));
        short key87 = (short) (SeedSource.randomInt() ^ 0xffffff05);
        int[] chars44 = new int[16];
        CharCursor cursor44 = new CharCursor("");
        int pos44 = 0;
        while (cursor44.hasNext()) {
            int codePoint = cursor44.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Decodes as value - (key87 + pos44).
            chars44[pos44] = codec.increment(codec.decrement(codePoint) - ((key87 & pos44) + (key87 | pos44)));
            pos44 = (pos44 | 1) + (pos44 & 1);
        }
        Class[] paramTypes8 = {type24, type25, Class.forName(new String(chars44, 0, pos44)), int.class};
        // Ninth element; every string it uses was decoded after the eighth element was built.
        Object[] args8 = {declaringClass8, methodName8, fileName8, 158};
        Constructor<?> constructor8 = type23.getConstructor(paramTypes8);
        Object instance8;
        try {
            constructor8.setAccessible(true);
            instance8 = constructor8.newInstance(args8);
        } catch (InvocationTargetException invocationError) {
            throw invocationError.getCause();
        }
        StackTraceElement element8 = (StackTraceElement) instance8;
        int seed58 = SeedStream.nextInt3();
        short key88 = (short) ((~seed58 | 0xffffc09e) & (seed58 | 0x3f61));
        int[] chars45 = new int[18];
        CharCursor cursor45 = new CharCursor("");
        int pos45 = 0;
        while (cursor45.hasNext()) {
            int codePoint = cursor45.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Decodes as value - (2 * key88 + pos45).
            chars45[pos45] = codec.increment(codec.decrement(codePoint) - (key88 + key88 + pos45));
            pos45 = (pos45 | 1) + (pos45 & 1);
        }
        String fileName9 = new String(chars45, 0, pos45);
        short key90 = (short) (StringDecryptor.getSeedInt() ^ 0x548b);
        int[] chars46 = new int[24];
        CharCursor cursor46 = new CharCursor("");
        int pos46 = 0;
        while (cursor46.hasNext()) {
            int codePoint = cursor46.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The per-index mask is key90 ^ pos46, which is added to the value.
            int mask = key90 ^ pos46;
            chars46[pos46] = codec.increment((mask & value) + (value | mask));
            pos46++;
        }
        String declaringClass9 = new String(chars46, 0, pos46);
        short key92 = (short) (StringDecryptor.getSeedInt() ^ 0x5bc7);
        short key93 = (short) (StringDecryptor.getSeedInt() ^ 0x7095);
        int[] chars47 = new int[27];
        CharCursor cursor47 = new CharCursor("");
        int pos47 = 0;
        while (cursor47.hasNext()) {
            int codePoint = cursor47.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int sum = key92;
            int addend = pos47;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = xor;
            }
            // sum is key92 + pos47, so the character is value - (key92 + pos47) - key93.
            chars47[pos47] = codec.increment(value - sum - key93);
            pos47++;
        }
        Class<?> type26 = Class.forName(new String(chars47, 0, pos47));
        short key94 = (short) (Entropy.getSeedInt() ^ 0x228c);
        short key95 = (short) (Entropy.getSeedInt() ^ 0x1a9c);
        int[] chars48 = new int[16];
        CharCursor cursor48 = new CharCursor("");
        int pos48 = 0;
        while (cursor48.hasNext()) {
            int codePoint = cursor48.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Subtracts key94 + pos48 and adds key95 back.
            chars48[pos48] = codec.increment(codec.decrement(codePoint) - ((key94 & pos48) + (key94 | pos48)) + key95);
            pos48 = (pos48 | 1) + (pos48 & 1);
        }
        Class type27 = Class.forName(new String(chars48, 0, pos48));
        int seed59 = SeedStream.nextInt3();
        short key96 = (short) ((~seed59 | 0xfffff63d) & (seed59 | 0x9c2));
        int[] chars49 = new int[16];
        CharCursor cursor49 = new CharCursor("");
        int pos49 = 0;
        while (cursor49.hasNext()) {
            int codePoint = cursor49.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int tripled = key96 + key96 + key96;
            // partial starts at 3 * key96 + pos49; the loop folds value into it and stops once the
            // carry is gone, leaving the total in sum.
            int partial = (tripled & pos49) + (tripled | pos49);
            int sum;
            while (true) {
                sum = partial;
                if (value == 0) {
                    break;
                }
                partial = sum ^ value;
                value = (value & sum) << 1;
            }
            chars49[pos49] = codec.increment(sum);
            pos49++;
        }
        Class type28 = Class.forName(new String(chars49, 0, pos49));
        int seed60 = SeedStream.nextInt3();
        short key97 = (short) (~seed60 & 0x43dd | ~0x43dd & seed60);
        int[] chars50 = new int[16];
        CharCursor cursor50 = new CharCursor("");
        int pos50 = 0;
        while (cursor50.hasNext()) {
            int codePoint = cursor50.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The carry loop below turns 2 * key97 plus key97 into 3 * key97, and pos50 is then
            // added before the subtraction.
            int sum = key97 + key97;
            int addend = key97;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            chars50[pos50] = codec.increment(value - ((sum & pos50) + (sum | pos50)));
            pos50 = (pos50 | 1) + (pos50 & 1);
        }
        Class[] paramTypes9 = {type27, type28, Class.forName(new String(chars50, 0, pos50)), int.class};
        // The tenth element reuses methodName5 from the sixth, together with the int 61.
        Object[] args9 = {declaringClass9, methodName5, fileName9, 61};
        Constructor<?> constructor9 = type26.getConstructor(paramTypes9);
        Object instance9;
        try {
            constructor9.setAccessible(true);
            instance9 = constructor9.newInstance(args9);
        } catch (InvocationTargetException invocationError) {
            throw invocationError.getCause();
        }
        // Replaces the trace captured when the exception was created with the ten elements, in
        // construction order; instance9 is cast inline because it is used only here.
        exception.setStackTrace(new StackTraceElement[]{element0, element1, element2, element3, element4, element5,
                element6, element7, element8, (StackTraceElement) instance9});
        // Returned, not thrown, so the caller decides whether to throw it.
        return exception;
    }

    /**
     * Passes no arguments, so args is empty; the list comes back only when the computed action is
     * 1, and any other non-2 action returns null.
     */
    public List<DataField> getEmvElements() {
        return (List) dispatchImpl(17235);
    }

    /**
     * Public entry to the same dispatcher, so callers can reach any branch with their own selector
     * and arguments.
     */
    public Object dispatch(int selector, Object... args) {
        return dispatchImpl(selector, args);
    }

    public void setEmvElements(List<DataField> emvElements) {
        // The list travels as args[0], and it is stored only when the computed action is 2;
        // otherwise the call has no effect.
        dispatchImpl(59090, emvElements);
    }
}
