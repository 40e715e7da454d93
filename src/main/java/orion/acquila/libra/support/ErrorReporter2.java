/*
 * Builds reflective stack frames and routes result callbacks to a delegate. The static factory
 * produces an IllegalArgumentException whose message and fourteen stack frames come from
 * runtime-keyed string decoding. For each frame it decodes a class name and three parameter type
 * names, looks up that class's four-argument constructor (three types plus int), and invokes it
 * with decoded class, method and file strings and a fixed int. The callback side is an instance
 * bound to a ReflectiveCallRelay. Each listener method forwards a fixed code and its arguments to
 * one dispatcher, which picks a delegate call from that code modulo a runtime value.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Implements ResultListener2 by forwarding every callback through the private dispatcher, so the
 * delegate method reached depends on the code passed, not on which callback fired.
 */
public class ErrorReporter2 implements ResultListener2 {

    final ReflectiveCallRelay owner;
    public static int bufferLimit = 12;
    public static byte defaultFlag = (byte) 1;
    public static int maxRetries = 24;

    /**
     * Keeps the relay whose owner chain leads to the delegate; the dispatcher dereferences
     * owner.owner.delegate, so a null relay or an unset chain surfaces as a NullPointerException
     * only when a callback reaches one of the three delegate branches.
     */
    ErrorReporter2(final ReflectiveCallRelay owner) {
        this.owner = owner;
    }

    // Builds an IllegalArgumentException whose stack trace is assembled reflectively from decoded frames.
    public static RuntimeException createException() throws Throwable {
        // Declared before the message is built so the seed assigned inside the argument expression
        // can be reused as scratch for the later key derivations.
        int seed;
        int seed2;
        // The key is the bitwise complement of seed XOR 0xf1c, cut to 16 bits; the exception is
        // created first but receives its stack trace only at the very end, after all fourteen
        // frames succeed.
        IllegalArgumentException exception = new IllegalArgumentException(StringDecodingProvider.decodeString("",
                (short) (~(seed = ScrambledRandom.nextInt2()) & ~0xf1c | 0xf1c & seed)));

        // The short cast keeps only the low 16 bits and sign-extends them when the key later joins
        // int arithmetic, so a low half of 0x8000 acts as -32768.
        short key = (short) (MersenneRandom.nextInt() ^ 0x7a81);
        seed = MersenneRandom.nextInt();
        // This mixes seed with 0x1e3b by XOR, since (~a & b) | (a & ~b) equals a ^ b; the same
        // shape recurs throughout the method.
        short step = (short) (~seed & 0x1e3b | ~0x1e3b & seed);
        // Sized as an upper bound on decoded code points; a source yielding more than 30
        // characters would overflow it with ArrayIndexOutOfBoundsException, and only the first
        // index entries are used afterwards.
        int[] codePoints = new int[30];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            // The codec is picked per input character, and decrement and increment are applied
            // through that same codec so the offset is added in its value space rather than on the
            // raw code.
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int sum = key;
            int carry = index;
            // Adds index to key using XOR for the sum bits and AND shifted left for the carry,
            // repeating until no carry remains, at most 32 rounds for int. Example: key 5, index 3
            // gives 6 carry 2, then 4 carry 4, then 0 carry 8, then 8, which is 5 plus 3.
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // Each output is the decoded value plus key plus index minus step, mapped back through
            // the same codec.
            codePoints[index] = codec.increment(sum + value - step);
            index++;
        }
        // Only the filled prefix becomes the string, so a shorter source leaves the tail of the
        // array unused without padding the result.
        String frame0Class = new String(codePoints, 0, index);

        seed = SeedGenerator.getSeedInt();
        // (~seed | m) & (seed | ~m) is XNOR, so the key is seed XOR 0xc4cc in its low 16 bits once
        // the short cast drops the upper half.
        key = (short) ((~seed | 0x3b33) & (seed | 0xffffc4cc));
        codePoints = new int[14];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Subtracts key plus index from each decoded value, so the same character at two
            // positions decodes to different outputs.
            codePoints[index] = codec.increment(codec.decrement(code) - (key + index));
            // (index | 1) + (index & 1) equals index + 1 for every int, because (a | b) + (a & b)
            // is a + b; for index 4 it gives 5 + 0.
            index = (index | 1) + (index & 1);
        }
        String frame0Method = new String(codePoints, 0, index);

        key = (short) (MersenneRandom.nextInt() ^ 0x3c96);
        codePoints = new int[22];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Uses twice the key plus the position as the per-character offset.
            codePoints[index] = codec.increment(codec.decrement(code) - (key + key + index));
            index = (index | 1) + (index & 1);
        }
        String frame0File = new String(codePoints, 0, index);

        seed = SeededRandom.getSeedInt();
        // The resolved class must later offer a public constructor matching paramTypes0, or
        // getConstructor throws NoSuchMethodException out of this method.
        Class<?> elementClass0 = Class.forName(RegisterResponseHandler.decodeString("",
                (short) (~seed & 0x6ecd | ~0x6ecd & seed)));

        seed = SeedSource.randomInt();
        // Key and step come from two separate calls to the seed source, so each is XNOR-mixed with
        // its own constant.
        key = (short) (~seed & ~0x4266 | 0x4266 & seed);
        seed = SeedSource.randomInt();
        step = (short) (~seed & ~0xa7a | 0xa7a & seed);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int sum = key;
            int carry = index;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // Here the offset is subtracted twice: the value minus (key plus index) minus step.
            codePoints[index] = codec.increment(value - sum - step);
            index++;
        }
        Class paramType0a = Class.forName(new String(codePoints, 0, index));
        // This decoder takes two 16-bit keys, each from its own seed call XORed with a constant
        // whose upper bits vanish under the short cast.
        Class paramType0b = Class.forName(ChunkCipher.decode("", (short) (SeedSource.randomInt() ^ 0xfffffe0c),
                (short) (SeedSource.randomInt() ^ 0xffff9362)));

        seed = ConfigSource.nextInt3();
        key = (short) (~seed & 0x4fc8 | ~0x4fc8 & seed);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            // Starting both sum and carry at key makes the loop compute key plus key, so sum
            // leaves holding twice the key.
            int carry = key;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // (a & b) + (a | b) equals a + b, so total becomes three times the key before the
            // position is added in the next loop.
            int total = (sum & key) + (sum | key);
            int shift = index;
            while (shift != 0) {
                int partial = total ^ shift;
                shift = (total & shift) << 1;
                total = partial;
            }
            // Adds the decoded value the same way, giving value plus 3 times key plus index; for
            // key 2, index 1 and value 10 that is 17.
            codePoints[index] = codec.increment((total & value) + (total | value));
            int one = 1;
            // Adds one to index by the same carry loop, so the position advances exactly as
            // index++ would.
            while (one != 0) {
                int partial = index ^ one;
                one = (one & index) << 1;
                index = partial;
            }
        }
        // The fourth parameter is the primitive int type, matching the boxed int that closes each
        // args array.
        Class[] paramTypes0 = {paramType0a, paramType0b, Class.forName(new String(codePoints, 0, index)), int.class};
        // Arguments are ordered class name, method name, file name and an int; for
        // StackTraceElement's public four-argument constructor the int is the line number.
        Object[] args0 = {frame0Class, frame0Method, frame0File, 395};
        Constructor<?> constructor0 = elementClass0.getConstructor(paramTypes0);
        Object instance0;
        try {
            // Makes the constructor callable even if reflection access checks would otherwise
            // refuse it; a failure here propagates as the reflection exception unchanged.
            constructor0.setAccessible(true);
            instance0 = constructor0.newInstance(args0);
        } catch (InvocationTargetException failure) {
            // Rethrows the exception the constructor itself raised instead of the reflective
            // wrapper, which is why the method declares Throwable.
            throw failure.getCause();
        }
        // The cast requires the reflectively created object to be a StackTraceElement; any other
        // class fails here with ClassCastException.
        StackTraceElement frame0 = (StackTraceElement) instance0;

        key = (short) (PcgRandom.nextInt() ^ 0x3b90);
        codePoints = new int[10];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int doubled = key + key;
            // doubled is twice the key, so total is three times the key and the subtraction below
            // removes 3 times key plus index.
            int total = (doubled & key) + (doubled | key);
            codePoints[index] = codec.increment(value - ((total & index) + (total | index)));
            int one = 1;
            while (one != 0) {
                int partial = index ^ one;
                one = (one & index) << 1;
                index = partial;
            }
        }
        String frame1Method = new String(codePoints, 0, index);

        seed = ConfigSource.nextInt3();
        // The low 16 bits of the key are seed XNOR 0x2056, because 0xffffdfa9 is the complement of
        // 0x2056.
        Class<?> elementClass1 = Class.forName(StringDecoder3.decodeString("",
                (short) ((~seed | 0xffffdfa9) & (seed | 0x2056))));

        key = (short) (SeededRandom.getSeedInt() ^ 0x560b);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // The offset is key XOR position rather than a sum, so for key 6 at index 3 it
            // subtracts 5.
            codePoints[index] = codec.increment(codec.decrement(code) - (key ^ index));
            int one = 1;
            while (one != 0) {
                int partial = index ^ one;
                one = (one & index) << 1;
                index = partial;
            }
        }
        Class paramType1a = Class.forName(new String(codePoints, 0, index));

        seed = MersenneRandom.nextInt();
        key = (short) (~seed & 0x4a96 | ~0x4a96 & seed);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            // Key table entries repeat cyclically through the modulo; an empty table would make %
            // throw ArithmeticException.
            short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int sum = key;
            int carry = index;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // Subtracts the table entry XOR (key plus index), so decoding depends on both the
            // runtime key and the fixed table.
            codePoints[index] = codec.increment(value - (tableKey ^ sum));
            index++;
        }
        Class paramType1b = Class.forName(new String(codePoints, 0, index));

        key = (short) (SeededRandom.getSeedInt() ^ 0x2785);
        seed = SeededRandom.getSeedInt();
        step = (short) ((~seed | 0xfffffde9) & (seed | 0x216));
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            // The product grows with position, so each character's offset is (index times step)
            // XOR key; at index 0 the offset is just the key.
            int product = index * step;
            codePoints[index] = codec.increment(value - (~product & key | ~key & product));
            // (index & 1) + (index | 1) is again index + 1, only with the operands swapped.
            index = (index & 1) + (index | 1);
        }
        Class[] paramTypes1 = {paramType1a, paramType1b, Class.forName(new String(codePoints, 0, index)), int.class};
        // Reuses the first frame's class and file names, so frames 0 and 1 differ only in method
        // name and the int.
        Object[] args1 = {frame0Class, frame1Method, frame0File, 239};
        Constructor<?> constructor1 = elementClass1.getConstructor(paramTypes1);
        Object instance1;
        try {
            constructor1.setAccessible(true);
            instance1 = constructor1.newInstance(args1);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame1 = (StackTraceElement) instance1;

        seed = SeedSource.randomInt();
        seed2 = SeedSource.randomInt();
        // Both keys are XNOR mixes of two consecutive seed calls, and the masks' high bits fall
        // away in the short cast.
        String frame2File = PairKeyDecoder.decode("", (short) ((~seed | 0x19d1) & (seed | 0xffffe62e)),
                (short) ((~seed2 | 0x59da) & (seed2 | 0xffffa625)));

        seed = SeededRandom.getSeedInt();
        key = (short) (~seed & 0x335f | ~0x335f & seed);
        seed = SeededRandom.getSeedInt();
        step = (short) ((~seed | 0xffffdbbd) & (seed | 0x2442));
        codePoints = new int[38];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int product = index * step;
            // The XOR of product and key is the starting sum; the loop below adds the decoded
            // value to it.
            int sum = ~product & key | ~key & product;
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            int one = 1;
            // Output is value plus ((index times step) XOR key), stored before index is advanced
            // so the write lands at the current position.
            codePoints[index] = codec.increment(sum);
            while (one != 0) {
                int partial = index ^ one;
                one = (index & one) << 1;
                index = partial;
            }
        }
        String frame2Class = new String(codePoints, 0, index);

        seed = SeedGenerator.getSeedInt();
        key = (short) ((~seed | 0x61fb) & (seed | 0xffff9e04));
        seed = SeedGenerator.getSeedInt();
        step = (short) ((~seed | 0x197a) & (seed | 0xffffe685));
        codePoints = new int[27];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int doubled = key + key;
            int product = index * step;
            // + binds tighter than ^, so the mask is the table entry XOR (twice the key plus index
            // times step).
            int mask = tableKey ^ (doubled & product) + (doubled | product);
            // Adds mask and value through the (a & b) + (a | b) identity, giving plain value plus
            // mask.
            codePoints[index] = codec.increment((mask & value) + (value | mask));
            index = (index | 1) + (index & 1);
        }
        Class<?> elementClass2 = Class.forName(new String(codePoints, 0, index));

        // XORing with 0xffff8677 and casting to short leaves seed XOR 0x8677 in the low 16 bits;
        // the upper mask bits have no effect.
        key = (short) (SeedGenerator.getSeedInt() ^ 0xffff8677);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int sum = key + key;
            int carry = index;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // (a | b) & (~a | ~b) is a ^ b, so the offset added is the table entry XOR (twice the
            // key plus index).
            codePoints[index] = codec.increment(((tableKey | sum) & (~tableKey | ~sum)) + value);
            index = (index | 1) + (index & 1);
        }
        Class paramType2a = Class.forName(new String(codePoints, 0, index));

        seed = StringDecryptor.getSeedInt();
        Class paramType2b = Class.forName(MethodNameDecoder.decodeName("", (short) ((~seed | 0xffffd45a) & (seed | 0x2ba5)),
                (short) (StringDecryptor.getSeedInt() ^ 0x47a1)));

        seed = PcgRandom.nextInt();
        key = (short) ((~seed | 0xffffa02d) & (seed | 0x5fd2));
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            // The loop below adds the value to key plus index, so each output is key + index +
            // value.
            int sum = key + index;
            while (value != 0) {
                int partial = sum ^ value;
                value = (sum & value) << 1;
                sum = partial;
            }
            codePoints[index] = codec.increment(sum);
            index++;
        }
        Class[] paramTypes2 = {paramType2a, paramType2b, Class.forName(new String(codePoints, 0, index)), int.class};
        // Reuses the method name decoded for frame 1 alongside this frame's own class and file
        // names.
        Object[] args2 = {frame2Class, frame1Method, frame2File, 441};
        Constructor<?> constructor2 = elementClass2.getConstructor(paramTypes2);
        Object instance2;
        try {
            constructor2.setAccessible(true);
            instance2 = constructor2.newInstance(args2);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame2 = (StackTraceElement) instance2;

        seed = SeededRandom.getSeedInt();
        key = (short) (~seed & 0x2aaf | ~0x2aaf & seed);
        seed = SeededRandom.getSeedInt();
        step = (short) ((~seed | 0xffffd3cb) & (seed | 0x2c34));
        codePoints = new int[18];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int sum = key;
            int carry = index;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // The second loop adds the value onto key plus index; step is subtracted only after
            // both additions.
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            codePoints[index] = codec.increment(sum - step);
            index++;
        }
        String frame3Class = new String(codePoints, 0, index);

        key = (short) (SeedGenerator.getSeedInt() ^ 0xffffa497);
        codePoints = new int[13];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Subtracts key plus index, written as (key & index) + (key | index).
            codePoints[index] = codec.increment(codec.decrement(code) - ((key & index) + (key | index)));
            index++;
        }
        String frame3Method = new String(codePoints, 0, index);

        key = (short) (StringDecryptor.getSeedInt() ^ 0x2ff7);
        codePoints = new int[11];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int doubled = key + key;
            // Offset is twice the key plus the position, the same form as the method-name decode
            // of frame 0.
            codePoints[index] = codec.increment(value - ((doubled & index) + (doubled | index)));
            int one = 1;
            while (one != 0) {
                int partial = index ^ one;
                one = (index & one) << 1;
                index = partial;
            }
        }
        String frame3File = new String(codePoints, 0, index);

        key = (short) (SeedSource.randomInt() ^ 0xffff8f43);
        codePoints = new int[27];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Adds key XOR index to the decoded value; (key | index) & (~index | ~key) is that
            // XOR.
            codePoints[index] = codec.increment(((key | index) & (~index | ~key)) + codec.decrement(code));
            int one = 1;
            while (one != 0) {
                int partial = index ^ one;
                one = (one & index) << 1;
                index = partial;
            }
        }
        Class<?> elementClass3 = Class.forName(new String(codePoints, 0, index));

        seed = PcgRandom.nextInt();
        key = (short) ((~seed | 0xfffffb3d) & (seed | 0x4c2));
        seed = PcgRandom.nextInt();
        step = (short) ((~seed | 0xffff8538) & (seed | 0x7ac7));
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Both key and step are taken from separate draws of the same source, and each
            // character loses key plus index plus step.
            codePoints[index] = codec.increment(codec.decrement(code) - (key + index) - step);
            index = (index | 1) + (index & 1);
        }
        Class paramType3a = Class.forName(new String(codePoints, 0, index));

        key = (short) (SeedSource.randomInt() ^ 0xffff9c45);
        step = (short) (SeedSource.randomInt() ^ 0xffff8138);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Subtracts key plus index first, then the loop adds step back, so the net offset is
            // step minus key minus index.
            int sum = codec.decrement(code) - (key + index);
            int carry = step;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            codePoints[index] = codec.increment(sum);
            index = (index | 1) + (index & 1);
        }
        Class paramType3b = Class.forName(new String(codePoints, 0, index));

        seed = PcgRandom.nextInt();
        key = (short) ((~seed | 0xffff9d11) & (seed | 0x62ee));
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int carry = key;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // With sum already twice the key, total is three times the key and accumulator adds
            // the position.
            int total = (sum & key) + (sum | key);
            int accumulator = (total & index) + (total | index);
            int result;
            // result is captured before the zero test, so when value reaches zero result holds the
            // finished sum of 3 times key, index and value; a starting value of zero leaves it at
            // 3 times key plus index.
            while (true) {
                result = accumulator;
                if (value == 0) {
                    break;
                }
                accumulator = result ^ value;
                value = (result & value) << 1;
            }
            codePoints[index] = codec.increment(result);
            // Advances index by exactly one through the (index & 1) + (index | 1) identity.
            index = (index & 1) + (index | 1);
        }
        Class[] paramTypes3 = {paramType3a, paramType3b, Class.forName(new String(codePoints, 0, index)), int.class};
        Object[] args3 = {frame3Class, frame3Method, frame3File, 306};
        Constructor<?> constructor3 = elementClass3.getConstructor(paramTypes3);
        Object instance3;
        try {
            constructor3.setAccessible(true);
            instance3 = constructor3.newInstance(args3);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame3 = (StackTraceElement) instance3;

        seed = StringDecryptor.getSeedInt();
        // Key is seed XNOR 0x51cd in its low 16 bits.
        String frame4Method = TextDecoder.decode("", (short) ((~seed | 0xffffae32) & (seed | 0x51cd)));

        key = (short) (PcgRandom.nextInt() ^ 0x6dd7);
        codePoints = new int[27];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int carry = key;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // Adds the position onto twice the key, and the decoded value is then added through
            // the (a & b) + (a | b) identity.
            int shift = index;
            while (shift != 0) {
                int partial = sum ^ shift;
                shift = (sum & shift) << 1;
                sum = partial;
            }
            codePoints[index] = codec.increment((sum & value) + (sum | value));
            index++;
        }
        Class<?> elementClass4 = Class.forName(new String(codePoints, 0, index));

        seed = SeedGenerator.getSeedInt();
        key = (short) (~seed & ~0x2a2e | 0x2a2e & seed);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // (~key & index) | (~index & key) is key XOR index, which is subtracted from each
            // decoded value.
            codePoints[index] = codec.increment(codec.decrement(code) - (~key & index | ~index & key));
            int one = 1;
            while (one != 0) {
                int partial = index ^ one;
                one = (one & index) << 1;
                index = partial;
            }
        }
        Class paramType4a = Class.forName(new String(codePoints, 0, index));

        seed = SeedSource.randomInt();
        Class paramType4b = Class.forName(AppContext.decodeString("", (short) (~seed & ~0x71c7 | 0x71c7 & seed)));

        key = (short) (StringDecryptor.getSeedInt() ^ 0x661b);
        seed = StringDecryptor.getSeedInt();
        step = (short) (~seed & 0x7db6 | ~0x7db6 & seed);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // * binds tighter than ^, so this subtracts (index times step) XOR key.
            codePoints[index] = codec.increment(codec.decrement(code) - (index * step ^ key));
            index++;
        }
        Class[] paramTypes4 = {paramType4a, paramType4b, Class.forName(new String(codePoints, 0, index)), int.class};
        // Reuses frame 3's class and file names, pairing them with a separately decoded method
        // name and the int 89.
        Object[] args4 = {frame3Class, frame4Method, frame3File, 89};
        Constructor<?> constructor4 = elementClass4.getConstructor(paramTypes4);
        Object instance4;
        try {
            constructor4.setAccessible(true);
            instance4 = constructor4.newInstance(args4);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame4 = (StackTraceElement) instance4;

        seed = SeedSource.randomInt();
        seed2 = SeedSource.randomInt();
        String frame5Class = PairKeyDecoder.decode("",
                (short) ((~seed | 0x2b4e) & (seed | 0xffffd4b1)), (short) (~seed2 & ~0x1d90 | 0x1d90 & seed2));
        key = (short) (MersenneRandom.nextInt() ^ 0x68f5);
        seed = MersenneRandom.nextInt();
        // The first key passes through unmixed beyond its XOR with 0x68f5, while the second is
        // XORed with 0x615 via the (~a & b) | (a & ~b) form.
        String frame5Method = ReflectiveTaskRunner3.decodeString("", key, (short) (~seed & 0x615 | ~0x615 & seed));

        key = (short) (ConfigSource.nextInt3() ^ 0x2fdc);
        step = (short) (ConfigSource.nextInt3() ^ 0x20c0);
        codePoints = new int[27];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int sum = key + key;
            // Sum becomes twice the key plus index times step, then the table entry is XORed in
            // and the value added.
            int carry = index * step;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            int mask = tableKey ^ sum;
            while (value != 0) {
                int partial = mask ^ value;
                value = (mask & value) << 1;
                mask = partial;
            }
            codePoints[index] = codec.increment(mask);
            index++;
        }
        Class<?> elementClass5 = Class.forName(new String(codePoints, 0, index));

        seed = SeedGenerator.getSeedInt();
        key = (short) ((~seed | 0x39ea) & (seed | 0xffffc615));
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int carry = key;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // total is twice the key plus the position; its XOR with the table entry is added to
            // the value.
            int total = (sum & index) + (sum | index);
            codePoints[index] = codec.increment((~total & tableKey | ~tableKey & total) + value);
            index = (index & 1) + (index | 1);
        }
        Class paramType5a = Class.forName(new String(codePoints, 0, index));

        seed = ScrambledRandom.nextInt2();
        key = (short) (~seed & ~0x4b17 | 0x4b17 & seed);
        seed = ScrambledRandom.nextInt2();
        step = (short) (~seed & ~0xcf8 | 0xcf8 & seed);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int sum = key + index;
            // Output is key + index + value + step, every term added.
            codePoints[index] = codec.increment((sum & value) + (sum | value) + step);
            index++;
        }
        Class paramType5b = Class.forName(new String(codePoints, 0, index));

        seed = MersenneRandom.nextInt();
        key = (short) ((~seed | 0xffffca87) & (seed | 0x3578));
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int carry = index;
            int sum = key;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // Same sum as the previous parameter type but without step: key + index + value.
            codePoints[index] = codec.increment((sum & value) + (sum | value));
            index = (index | 1) + (index & 1);
        }
        Class[] paramTypes5 = {paramType5a, paramType5b, Class.forName(new String(codePoints, 0, index)), int.class};
        // Frame 5 keeps its own class and method names but borrows frame 3's file name.
        Object[] args5 = {frame5Class, frame5Method, frame3File, 132};
        Constructor<?> constructor5 = elementClass5.getConstructor(paramTypes5);
        Object instance5;
        try {
            constructor5.setAccessible(true);
            instance5 = constructor5.newInstance(args5);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame5 = (StackTraceElement) instance5;

        seed = SeededRandom.getSeedInt();
        seed2 = SeededRandom.getSeedInt();
        String frame6Method = DualKeyDecoder.decode("", (short) ((~seed | 0xffffd0ca) & (seed | 0x2f35)),
                (short) ((~seed2 | 0xffff98b7) & (seed2 | 0x6748)));
        seed = ConfigSource.nextInt3();
        Class<?> elementClass6 = Class.forName(NameDecoder.decode("",
                (short) ((~seed | 0xfffff228) & (seed | 0xdd7))));
        seed = SeedGenerator.getSeedInt();
        // The key is seed XNOR 0x4ae5, expressed as (~seed & ~m) | (m & seed).
        Class paramType6a = Class.forName(StringDecodingProvider.decodeClassName("", (short) (~seed & ~0x4ae5 | 0x4ae5 & seed)));

        key = (short) (SeedGenerator.getSeedInt() ^ 0xffff8f9d);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            // Starts from key XOR index and adds the decoded value through the carry loop.
            int sum = key ^ index;
            while (value != 0) {
                int partial = sum ^ value;
                value = (sum & value) << 1;
                sum = partial;
            }
            codePoints[index] = codec.increment(sum);
            index = (index | 1) + (index & 1);
        }
        Class paramType6b = Class.forName(new String(codePoints, 0, index));

        key = (short) (StringDecryptor.getSeedInt() ^ 0x7de8);
        seed = StringDecryptor.getSeedInt();
        step = (short) ((~seed | 0xfffffc54) & (seed | 0x3ab));
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            codePoints[index] = codec.increment(codec.decrement(code) - (key + index) - step);
            index = (index & 1) + (index | 1);
        }
        Class[] paramTypes6 = {paramType6a, paramType6b, Class.forName(new String(codePoints, 0, index)), int.class};
        // Another frame built on frame 3's class and file names, differing only in method name and
        // the int.
        Object[] args6 = {frame3Class, frame6Method, frame3File, 296};
        Constructor<?> constructor6 = elementClass6.getConstructor(paramTypes6);
        Object instance6;
        try {
            constructor6.setAccessible(true);
            instance6 = constructor6.newInstance(args6);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame6 = (StackTraceElement) instance6;

        key = (short) (SeedGenerator.getSeedInt() ^ 0xffffde94);
        seed = SeedGenerator.getSeedInt();
        String frame7File = ChunkCipher.decode("", key, (short) ((~seed | 0x756f) & (seed | 0xffff8a90)));

        seed = PcgRandom.nextInt();
        key = (short) ((~seed | 0xffffdb22) & (seed | 0x24dd));
        codePoints = new int[28];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            // Offset is three times the key plus the position, added to the value by the carry
            // loop.
            int sum = key + key + key + index;
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            codePoints[index] = codec.increment(sum);
            index = (index | 1) + (index & 1);
        }
        String frame7Class = new String(codePoints, 0, index);

        key = (short) (ScrambledRandom.nextInt2() ^ 0xffffae33);
        codePoints = new int[13];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int carry = key;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // After the first loop doubles the key, this loop adds key once more, so the
            // subtraction removes 3 times key plus index.
            int shift = key;
            while (shift != 0) {
                int partial = sum ^ shift;
                shift = (shift & sum) << 1;
                sum = partial;
            }
            codePoints[index] = codec.increment(value - (sum + index));
            index = (index | 1) + (index & 1);
        }
        String frame7Method = new String(codePoints, 0, index);

        seed = PcgRandom.nextInt();
        key = (short) (~seed & 0x53ec | ~0x53ec & seed);
        codePoints = new int[27];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Adds twice the key plus position to each decoded value.
            codePoints[index] = codec.increment(key + key + index + codec.decrement(code));
            index++;
        }
        Class<?> elementClass7 = Class.forName(new String(codePoints, 0, index));

        seed = ScrambledRandom.nextInt2();
        key = (short) ((~seed | 0x23b4) & (seed | 0xffffdc4b));
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            codePoints[index] = codec.increment(codec.decrement(code) - (~key & index | ~index & key));
            int one = 1;
            while (one != 0) {
                int partial = index ^ one;
                one = (one & index) << 1;
                index = partial;
            }
        }
        Class paramType7a = Class.forName(new String(codePoints, 0, index));

        seed = ScrambledRandom.nextInt2();
        key = (short) (~seed & ~0x4068 | 0x4068 & seed);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int sum = key + index;
            // Subtracts (key + index) XOR the cyclic table entry.
            codePoints[index] = codec.increment(value - (sum & ~tableKey | ~sum & tableKey));
            index = (index & 1) + (index | 1);
        }
        Class paramType7b = Class.forName(new String(codePoints, 0, index));

        seed = StringDecryptor.getSeedInt();
        key = (short) (~seed & 0x7edd | ~0x7edd & seed);
        step = (short) (StringDecryptor.getSeedInt() ^ 0x43e8);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int product = index * step;
            // Same offset form as frame 1's third parameter type: (index times step) XOR key.
            codePoints[index] = codec.increment(value - (~product & key | ~key & product));
            index++;
        }
        Class[] paramTypes7 = {paramType7a, paramType7b, Class.forName(new String(codePoints, 0, index)), int.class};
        Object[] args7 = {frame7Class, frame7Method, frame7File, 299};
        Constructor<?> constructor7 = elementClass7.getConstructor(paramTypes7);
        Object instance7;
        try {
            constructor7.setAccessible(true);
            instance7 = constructor7.newInstance(args7);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame7 = (StackTraceElement) instance7;

        seed = SeedSource.randomInt();
        key = (short) ((~seed | 0x7968) & (seed | 0xffff8697));
        seed = SeedSource.randomInt();
        step = (short) (~seed & ~0x3c7f | 0x3c7f & seed);
        codePoints = new int[12];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            codePoints[index] = codec.increment(codec.decrement(code)
                    - (KeyTable.keyTable[index % KeyTable.keyTable.length] ^ index * step + key));
            index++;
        }
        String frame8File = new String(codePoints, 0, index);

        seed = ConfigSource.nextInt3();
        key = (short) ((~seed | 0xffff8cf8) & (seed | 0x7307));
        seed = ConfigSource.nextInt3();
        step = (short) ((~seed | 0xffff8906) & (seed | 0x76f9));
        codePoints = new int[18];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            // Starts from (index times step) XOR key and adds the value through the carry loop.
            int sum = index * step ^ key;
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            codePoints[index] = codec.increment(sum);
            index = (index | 1) + (index & 1);
        }
        String frame8Class = new String(codePoints, 0, index);

        seed = SeededRandom.getSeedInt();
        key = (short) (~seed & 0x4b55 | ~0x4b55 & seed);
        seed = SeededRandom.getSeedInt();
        step = (short) (~seed & 0x722d | ~0x722d & seed);
        codePoints = new int[15];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int doubled = key + key;
            int product = index * step;
            // Adds the table entry XOR (twice the key plus index times step) to the decoded value.
            codePoints[index] = codec.increment((tableKey ^ (doubled & product) + (doubled | product)) + value);
            index = (index | 1) + (index & 1);
        }
        String frame8Method = new String(codePoints, 0, index);

        key = (short) (SeedGenerator.getSeedInt() ^ 0xffffb680);
        codePoints = new int[27];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int carry = key;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // Because + binds tighter than ^, the mask is the table entry XOR (twice the key plus
            // index).
            int mask = tableKey ^ sum + index;
            codePoints[index] = codec.increment((mask & value) + (value | mask));
            index = (index | 1) + (index & 1);
        }
        Class<?> elementClass8 = Class.forName(new String(codePoints, 0, index));

        key = (short) (SeedSource.randomInt() ^ 0xffffec6d);
        step = (short) (SeedSource.randomInt() ^ 0xffffbdb8);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Every term is added: key + index + value + step.
            codePoints[index] = codec.increment((key & index) + (key | index) + codec.decrement(code) + step);
            index++;
        }
        Class paramType8a = Class.forName(new String(codePoints, 0, index));

        seed = ConfigSource.nextInt3();
        key = (short) ((~seed | 0xffffd92c) & (seed | 0x26d3));
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            codePoints[index] = codec.increment(key + index + codec.decrement(code));
            int one = 1;
            while (one != 0) {
                int partial = index ^ one;
                one = (index & one) << 1;
                index = partial;
            }
        }
        Class paramType8b = Class.forName(new String(codePoints, 0, index));

        seed = SeededRandom.getSeedInt();
        key = (short) ((~seed | 0xffffaf7e) & (seed | 0x5081));
        seed = SeededRandom.getSeedInt();
        step = (short) ((~seed | 0xffffd468) & (seed | 0x2b97));
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int sum = (key & index) + (key | index);
            // Output is key + index + value minus step.
            codePoints[index] = codec.increment((sum & value) + (sum | value) - step);
            index = (index & 1) + (index | 1);
        }
        Class[] paramTypes8 = {paramType8a, paramType8b, Class.forName(new String(codePoints, 0, index)), int.class};
        Object[] args8 = {frame8Class, frame8Method, frame8File, 99};
        Constructor<?> constructor8 = elementClass8.getConstructor(paramTypes8);
        Object instance8;
        try {
            constructor8.setAccessible(true);
            instance8 = constructor8.newInstance(args8);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame8 = (StackTraceElement) instance8;

        seed = SeededRandom.getSeedInt();
        // Key is seed XNOR 0x235f in its low 16 bits.
        String frame9File = NameDecoder.decode("", (short) ((~seed | 0xffffdca0) & (seed | 0x235f)));

        seed = StringDecryptor.getSeedInt();
        key = (short) (~seed & 0x233c | ~0x233c & seed);
        codePoints = new int[17];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int sum = key + key;
            int carry = index;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // Subtracts twice the key plus index from each decoded value.
            codePoints[index] = codec.increment(value - sum);
            index++;
        }
        String frame9Class = new String(codePoints, 0, index);
        String frame9Method = RegisterResponseHandler.decodeString("", (short) (SeedGenerator.getSeedInt() ^ 0xffffe3e8));

        seed = SeedSource.randomInt();
        key = (short) (~seed & ~0x4d97 | 0x4d97 & seed);
        seed = SeedSource.randomInt();
        step = (short) ((~seed | 0x1228) & (seed | 0xffffedd7));
        codePoints = new int[27];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Subtracts key plus index and then step.
            codePoints[index] = codec.increment(codec.decrement(code) - ((key & index) + (key | index)) - step);
            index = (index | 1) + (index & 1);
        }
        Class<?> elementClass9 = Class.forName(new String(codePoints, 0, index));

        key = (short) (MersenneRandom.nextInt() ^ 0x2e30);
        seed = MersenneRandom.nextInt();
        step = (short) (~seed & 0x7781 | ~0x7781 & seed);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            int sum = key;
            int carry = index;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            int one = 1;
            // Net offset is step minus key minus index; the write happens before index advances.
            codePoints[index] = codec.increment(value - sum + step);
            while (one != 0) {
                int partial = index ^ one;
                one = (index & one) << 1;
                index = partial;
            }
        }
        Class paramType9a = Class.forName(new String(codePoints, 0, index));
        seed = SeedGenerator.getSeedInt();
        Class paramType9b = Class.forName(SymbolDecoder.decode("",
                (short) (~seed & ~0x25f6 | 0x25f6 & seed)));

        key = (short) (PcgRandom.nextInt() ^ 0x7160);
        codePoints = new int[16];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Subtracts three times the key plus the position.
            codePoints[index] = codec.increment(codec.decrement(code) - (key + key + key + index));
            int one = 1;
            while (one != 0) {
                int partial = index ^ one;
                one = (one & index) << 1;
                index = partial;
            }
        }
        Class[] paramTypes9 = {paramType9a, paramType9b, Class.forName(new String(codePoints, 0, index)), int.class};
        Object[] args9 = {frame9Class, frame9Method, frame9File, 150};
        Constructor<?> constructor9 = elementClass9.getConstructor(paramTypes9);
        Object instance9;
        try {
            constructor9.setAccessible(true);
            instance9 = constructor9.newInstance(args9);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame9 = (StackTraceElement) instance9;

        seed = MersenneRandom.nextInt();
        key = (short) ((~seed | 0xffffd205) & (seed | 0x2dfa));
        codePoints = new int[19];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            // Twice the key plus the position, then the value is added by the carry loop.
            int sum = key + key + index;
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            int one = 1;
            codePoints[index] = codec.increment(sum);
            while (one != 0) {
                int partial = index ^ one;
                one = (index & one) << 1;
                index = partial;
            }
        }
        String frame10File = new String(codePoints, 0, index);

        seed = PcgRandom.nextInt();
        key = (short) ((~seed | 0xffffe670) & (seed | 0x198f));
        codePoints = new int[26];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Each character loses key XOR index, e.g. key 9 at index 2 removes 11.
            codePoints[index] = codec.increment(codec.decrement(code) - (key ^ index));
            index = (index | 1) + (index & 1);
        }
        String frame10Class = new String(codePoints, 0, index);

        seed = SeedSource.randomInt();
        key = (short) ((~seed | 0x2ae1) & (seed | 0xffffd51e));
        // At most four code points fit, so the decoded method name can be no longer than four
        // characters without overflowing the array.
        codePoints = new int[4];
        cursor = new CharCursor("");
        index = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int value = codec.decrement(code);
            short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int sum = key + index;
            // Subtracts the table entry XOR (key + index); the (a | b) & (~a | ~b) form is XOR.
            codePoints[index] = codec.increment(value - ((tableKey | sum) & (~tableKey | ~sum)));
            index++;
        }
        String frame10Method = new String(codePoints, 0, index);

        seed = ScrambledRandom.nextInt2();
        seed2 = ScrambledRandom.nextInt2();
        Class<?> elementClass10 = Class.forName(ClassNameDecoder.decode("",
                (short) (~seed & ~0x2bc5 | 0x2bc5 & seed), (short) (~seed2 & ~0xd3f | 0xd3f & seed2)));
        key = (short) (StringDecryptor.getSeedInt() ^ 0x6a69);
        seed = StringDecryptor.getSeedInt();
        Class paramType10a = Class.forName(PairKeyDecoder.decode("", key,
                (short) ((~seed | 0xffff8ac0) & (seed | 0x753f))));
        seed = PcgRandom.nextInt();
        seed2 = PcgRandom.nextInt();
        Class paramType10b = Class.forName(ReflectiveTaskRunner3.decodeString("",
                (short) (~seed & 0x573 | ~0x573 & seed), (short) (~seed2 & 0x4d36 | ~0x4d36 & seed2)));
        seed = MersenneRandom.nextInt();
        seed2 = MersenneRandom.nextInt();
        // The three reference parameter types for this frame all come from two-key decoders, each
        // key a separate seed draw.
        Class[] paramTypes10 = {paramType10a, paramType10b,
                Class.forName(UuidHolder.decodeString("",
                        (short) ((~seed | 0xffffc7e5) & (seed | 0x381a)), (short) (~seed2 & 0x2a7f | ~0x2a7f & seed2))),
                int.class};
        // Carries the int 4385 as the fourth constructor argument, with frame 10's own class,
        // method and file names.
        Object[] args10 = {frame10Class, frame10Method, frame10File, 4385};
        Constructor<?> constructor10 = elementClass10.getConstructor(paramTypes10);
        Object instance10;
        try {
            constructor10.setAccessible(true);
            instance10 = constructor10.newInstance(args10);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame10 = (StackTraceElement) instance10;

        seed = StringDecryptor.getSeedInt();
        String frame11File = LabelDecoder.decode("", (short) ((~seed | 0xffff9483) & (seed | 0x6b7c)));
        seed = SeedGenerator.getSeedInt();
        String frame11Class = MethodNameDecoder.decodeName("",
                (short) ((~seed | 0x1db4) & (seed | 0xffffe24b)), (short) (SeedGenerator.getSeedInt() ^ 0xffff84d1));
        seed = SeedGenerator.getSeedInt();
        String frame11Method = StringDecodingProvider.decodeString("", (short) (~seed & ~0x2fe3 | 0x2fe3 & seed));
        Class<?> elementClass11 = Class.forName(DualKeyDecoder.decode("", (short) (ConfigSource.nextInt3() ^ 0x1694),
                (short) (ConfigSource.nextInt3() ^ 0x79da)));
        seed = PcgRandom.nextInt();
        // Each parameter type resolves from a different decoder and seed source, evaluated left to
        // right in the array initializer.
        Class[] paramTypes11 = {Class.forName(NameDecoder.decode("", (short) ((~seed | 0xffffb012) & (seed | 0x4fed)))),
                Class.forName(StringDecodingProvider.decodeClassName("", (short) (MersenneRandom.nextInt() ^ 0x5871))),
                Class.forName(RegisterResponseHandler.decodeString("", (short) (SeededRandom.getSeedInt() ^ 0x39f6))),
                int.class};
        Object[] args11 = {frame11Class, frame11Method, frame11File, 507};
        Constructor<?> constructor11 = elementClass11.getConstructor(paramTypes11);
        Object instance11;
        try {
            constructor11.setAccessible(true);
            instance11 = constructor11.newInstance(args11);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame11 = (StackTraceElement) instance11;

        seed = SeedSource.randomInt();
        String frame12Class = ErrorNotifier.decodeString("",
                (short) (~seed & ~0x70d6 | 0x70d6 & seed), (short) (SeedSource.randomInt() ^ 0xffffd716));
        seed = ScrambledRandom.nextInt2();
        String frame12File = ChunkCipher.decode("",
                (short) ((~seed | 0xaad) & (seed | 0xfffff552)), (short) (ScrambledRandom.nextInt2() ^ 0xffffc791));
        Class<?> elementClass12 = Class.forName(SymbolDecoder.decode("",
                (short) (PcgRandom.nextInt() ^ 0x2409)));
        seed = SeededRandom.getSeedInt();
        Class paramType12a = Class.forName(TextDecoder.decode("", (short) (~seed & 0x6c92 | ~0x6c92 & seed)));
        Class paramType12b = Class.forName(StringDecoder3.decodeString("", (short) (PcgRandom.nextInt() ^ 0x1e63)));
        seed = ConfigSource.nextInt3();
        Class[] paramTypes12 = {paramType12a, paramType12b,
                Class.forName(TypeNameDecoder.decode("", (short) (~seed & 0x469d | ~0x469d & seed))),
                int.class};
        // Reuses frame 5's method name with this frame's own class and file names.
        Object[] args12 = {frame12Class, frame5Method, frame12File, 849};
        Constructor<?> constructor12 = elementClass12.getConstructor(paramTypes12);
        Object instance12;
        try {
            constructor12.setAccessible(true);
            instance12 = constructor12.newInstance(args12);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        StackTraceElement frame12 = (StackTraceElement) instance12;

        seed = ConfigSource.nextInt3();
        String frame13Class = AppContext.decodeString("",
                (short) ((~seed | 0xffffc50f) & (seed | 0x3af0)));
        seed = ScrambledRandom.nextInt2();
        seed2 = ScrambledRandom.nextInt2();
        Class<?> elementClass13 = Class.forName(ClassNameDecoder.decode("",
                (short) (~seed & ~0x1380 | 0x1380 & seed), (short) (~seed2 & ~0x7f05 | 0x7f05 & seed2)));
        Class paramType13a = Class.forName(PairKeyDecoder.decode("", (short) (PcgRandom.nextInt() ^ 0x941),
                (short) (PcgRandom.nextInt() ^ 0x2f8c)));
        seed = SeedSource.randomInt();
        seed2 = SeedSource.randomInt();
        Class paramType13b = Class.forName(ReflectiveTaskRunner3.decodeString("", (short) (~seed & ~0xd67 | 0xd67 & seed),
                (short) ((~seed2 | 0x5b7b) & (seed2 | 0xffffa484))));
        seed = MersenneRandom.nextInt();
        Class[] paramTypes13 = {paramType13a, paramType13b,
                Class.forName(UuidHolder.decodeString("", (short) (~seed & 0x2626 | ~0x2626 & seed),
                        (short) (MersenneRandom.nextInt() ^ 0x5d23))), int.class};
        // Reuses frame 10's method name and frame 12's file name.
        Object[] args13 = {frame13Class, frame10Method, frame12File, 607};
        Constructor<?> constructor13 = elementClass13.getConstructor(paramTypes13);
        Object instance13;
        try {
            constructor13.setAccessible(true);
            instance13 = constructor13.newInstance(args13);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        }
        // The fourteen frames go in creation order, and setStackTrace replaces whatever trace the
        // exception captured when it was constructed.
        exception.setStackTrace(new StackTraceElement[]{frame0, frame1, frame2, frame3, frame4, frame5, frame6,
                frame7, frame8, frame9, frame10, frame11, frame12, (StackTraceElement) instance13});
        // Returns rather than throws, so the caller decides whether to throw it; any failure above
        // escapes instead and leaves no exception returned.
        return exception;
    }

    // Routes a callback to the delegate; the branch is chosen from the code modulo a runtime value.
    private Object dispatchObfuscatedInvocation(int code, Object... args) {
        // Java % keeps the dividend's sign, so a positive code gives a result of zero or more; a
        // divisor of zero would throw ArithmeticException. If the divisor were 1000, code 23160
        // would give 160, match no branch and return null without touching the delegate.
        int selector = code % (PcgRandom.nextInt() ^ 0xeaea77f8);
        // A selector of 299 expects args[0] to be InternalErrorCodes and args[1] a String; other
        // types fail with ClassCastException.
        if (selector != 299) {
            if (selector != 546) {
                // Selectors other than 299, 546 and 1002 return null silently, so an unmatched
                // code drops the callback.
                if (selector != 1002) {
                    return null;
                }
                // Unboxing assumes args[0] and args[1] are non-null Integers; a null throws
                // NullPointerException and too few arguments throw ArrayIndexOutOfBoundsException.
                int intValue = (Integer) args[0];
                int intValue2 = (Integer) args[1];
                String str = (String) args[2];
                owner.owner.delegate.reportError(intValue, intValue2, str);
                return null;
            }
            Object obj = args[0];
            // Passes the single argument together with ErrorContext.contextFlag, read at call
            // time.
            owner.owner.delegate.reportObject(obj, ErrorContext.contextFlag);
            return null;
        }
        InternalErrorCodes internalErrorCodes = (InternalErrorCodes) args[0];
        String errorDetail = (String) args[1];
        owner.owner.delegate.reportInternalError(internalErrorCodes, errorDetail);
        return null;
    }

    @Override
    public void onInternalError(InternalErrorCodes errorCodes, String errorDetail) {
        // Fixed code 77852 with the error code and detail; the delegate method reached depends on
        // the runtime divisor.
        this.dispatchObfuscatedInvocation(77852, errorCodes, errorDetail);
    }

    @Override
    public void onResult(Object result) {
        // Fixed code 91640 with the single result object as args[0].
        this.dispatchObfuscatedInvocation(91640, result);
    }

    /**
     * Exposes the dispatcher to any caller with an arbitrary code and argument array, so argument
     * types must match the branch the code selects.
     */
    public Object invoke(int code, Object... args) {
        return this.dispatchObfuscatedInvocation(code, args);
    }

    @Override
    public void onError(int errorCode, int subErrorCode, String errorMessage) {
        // Fixed code 23160; the two ints are boxed to Integer for the dispatcher's unboxing casts.
        this.dispatchObfuscatedInvocation(23160, errorCode, subErrorCode, errorMessage);
    }


}
