/*
 * Runs a host-response timeout: when run, the task passes a fixed selector through a gate and, if
 * the gate admits it, logs a decoded message, hands an empty byte array to the handler of the
 * HostResponseTimer it holds, and then tells the card session that the L2 response timed out. The
 * same gated pattern guards createException, which decodes class, method and file names character
 * by character, builds six stack frames by reflection and installs them on an
 * IllegalMonitorStateException. Both gates compare the selector modulo a value derived from
 * SeedProvider.nextInt() with a fixed remainder and return null on a mismatch. The timer field is
 * the only instance state, and it is set once at construction.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Runnable whose run method drives the gated onTimeout routine; invoke exposes the same routine
 * with a caller-chosen selector.
 */
public class TimeoutTask implements Runnable {
    /**
     * Set only by the constructor. onTimeout reads timer.handler after its gate passes, so this
     * must be non-null by then; the no-arg and registrar constructors both leave it null.
     */
    final HostResponseTimer timer;

    /**
     * Builds an IllegalMonitorStateException whose stack trace is made of six synthetic frames.
     * Every string and type name is decoded at runtime.
     */
    public static Object createException(int selector, Object... args) throws Throwable {
        // Admits the call only when the remainder equals 2. Java's % keeps the dividend's sign, so
        // a negative selector can never match, and a divisor of zero would throw
        // ArithmeticException before any work is done.
        if (selector % (SeedProvider.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        int messageSeed = Entropy.getSeedInt();
        // (~s & 0x130c) | (~0x130c & s) is s XOR 0x130c. The short cast keeps the low 16 bits, and
        // the key is sign-extended back to int wherever it takes part in arithmetic below.
        short messageKey = (short) (~messageSeed & 0x130c | ~0x130c & messageSeed);
        int messageStepSeed = Entropy.getSeedInt();
        short messageStep = (short) (~messageStepSeed & 0x607d | ~0x607d & messageStepSeed);
        // Fixed capacity of 49: a stream that yields more characters would raise
        // ArrayIndexOutOfBoundsException. new String later copies only the first messageLength
        // entries.
        int[] messageChars = new int[49];
        CharStream messageStream = new CharStream("");
        // Declared here but first read by the frame-one file-parameter loop far below. Nothing
        // changes it in between, so that loop still starts writing at index zero.
        int fileParam1Length = 0;
        int messageLength = 0;
        while (messageStream.hasNext()) {
            int code = messageStream.nextChar();
            // A decoder is chosen per character code; each decoded value goes through that
            // decoder's decrement, is shifted by a position-dependent amount, and then goes
            // through its increment.
            CharDecoder decoder = CharDecoder.select(code);
            // (key & i) + (key | i) equals key + i, because the AND counts the shared bits once
            // and the OR counts every set bit. For example, key 5 and i 3 give 1 + 7 = 8. The
            // decremented code therefore loses key + i here and gains messageStep the same way on
            // the next line.
            int shifted = decoder.decrement(code) - ((messageKey & messageLength) + (messageKey | messageLength));
            messageChars[messageLength] = decoder.increment((shifted & messageStep) + (shifted | messageStep));
            // (n | 1) + (n & 1) is n + 1 for either parity: 4 gives 5 + 0 and 5 gives 5 + 1.
            messageLength = (messageLength | 1) + (messageLength & 1);
        }
        String message = new String(messageChars, 0, messageLength);
        // The message is fixed at construction; the stack trace recorded here is replaced
        // wholesale by setStackTrace at the end.
        Throwable exception = new IllegalMonitorStateException(message);

        // Frame 1
        int className1Seed = ValueSource.getSeedInt();
        // (~s | 0x78b9) & (s | 0xffff8746) is a bitwise XNOR with 0x78b9, because 0xffff8746 is
        // ~0x78b9. It therefore equals s XOR 0xffff8746 before the short cast.
        short className1Key = (short) ((~className1Seed | 0x78b9) & (className1Seed | 0xffff8746));
        int[] className1Chars = new int[45];
        CharStream className1Stream = new CharStream("");
        int className1Length = 0;
        while (className1Stream.hasNext()) {
            int code = className1Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            // sum starts at 3·key + i. The inner loop then adds value by ripple carry: XOR adds
            // without carries, and the shifted AND carries the overflow bits, repeating until no
            // carry is left. For example, sum 6 and value 3 give partial 5 with carry 4, then 1
            // with carry 8, then 9 with carry 0, so sum becomes 9.
            int tripled = className1Key + className1Key + className1Key;
            int sum = (tripled & className1Length) + (tripled | className1Length);
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            className1Chars[className1Length] = decoder.increment(sum);
            className1Length = (className1Length | 1) + (className1Length & 1);
        }
        String className1 = new String(className1Chars, 0, className1Length);
        int methodName1Seed = ValueSource.getSeedInt();
        // The method name for frame one comes from a separate decoder; its key is the seed XNOR
        // 0x2fa2, since 0xffffd05d is ~0x2fa2.
        String methodName1 = ClassNameDecoder2.decodeText("", (short) ((~methodName1Seed | 0x2fa2) & (methodName1Seed | 0xffffd05d)));
        int fileName1Seed = ConstantSourceA.randomInt();
        // ~s & ~0x22e8 | 0x22e8 & s sets exactly the bits where s and the mask agree, which is
        // XNOR with 0x22e8.
        short fileName1Key = (short) (~fileName1Seed & ~0x22e8 | 0x22e8 & fileName1Seed);
        int[] fileName1Chars = new int[18];
        CharStream fileName1Stream = new CharStream("");
        int fileName1Length = 0;
        while (fileName1Stream.hasNext()) {
            int code = fileName1Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            // The carry loop turns 2·key into 2·key + fileName1Length, so each character gains
            // twice the key plus its own index.
            int sum = fileName1Key + fileName1Key;
            int carry = fileName1Length;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            fileName1Chars[fileName1Length] = decoder.increment(sum + value);
            // Adds 1 to the index by ripple carry. Length 3 gives partial 2 with step 2, then 0
            // with step 4, then 4 with step 0, so the length becomes 4.
            int step = 1;
            while (step != 0) {
                int partial = fileName1Length ^ step;
                step = (fileName1Length & step) << 1;
                fileName1Length = partial;
            }
        }
        String fileName1 = new String(fileName1Chars, 0, fileName1Length);
        int frameClass1Seed = ConstantSource.getSeedInt();
        short frameClass1Key = (short) ((~frameClass1Seed | 0xffffdc83) & (frameClass1Seed | 0x237c));
        int[] frameClass1Chars = new int[27];
        CharStream frameClass1Stream = new CharStream("");
        int frameClass1Length = 0;
        while (frameClass1Stream.hasNext()) {
            int code = frameClass1Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            // ~i & key | ~key & i is key XOR i, so each decremented code loses key XOR index
            // before it is re-incremented.
            frameClass1Chars[frameClass1Length] = decoder.increment(decoder.decrement(code) - (~frameClass1Length & frameClass1Key | ~frameClass1Key & frameClass1Length));
            frameClass1Length = (frameClass1Length | 1) + (frameClass1Length & 1);
        }
        // Class.forName throws ClassNotFoundException if the decoded name resolves to nothing; the
        // method's throws Throwable lets it propagate unchanged.
        Class<?> frameClass1 = Class.forName(new String(frameClass1Chars, 0, frameClass1Length));
        // Only the low 16 bits survive the cast, so the key is the seed's low half XOR 0xed8d.
        short classParam1Key = (short) (ConstantSourceA.randomInt() ^ 0xffffed8d);
        int[] classParam1Chars = new int[16];
        CharStream classParam1Stream = new CharStream("");
        int classParam1Length = 0;
        while (classParam1Stream.hasNext()) {
            int code = classParam1Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            // + binds tighter than ^, so the subtracted amount is keyTable[i mod length] XOR (key
            // + i). Indexing modulo the table length makes the table repeat for names longer than
            // it.
            classParam1Chars[classParam1Length] = decoder.increment(decoder.decrement(code) - (DecodeTable.keyTable[classParam1Length % DecodeTable.keyTable.length] ^ (classParam1Key & classParam1Length) + (classParam1Key | classParam1Length)));
            classParam1Length = (classParam1Length | 1) + (classParam1Length & 1);
        }
        Class classParam1 = Class.forName(new String(classParam1Chars, 0, classParam1Length));
        short methodParam1Key = (short) (ConstantSourceA.randomInt() ^ 0xffffba2d);
        int methodParam1StepSeed = ConstantSourceA.randomInt();
        short methodParam1Step = (short) (~methodParam1StepSeed & ~0x7e75 | 0x7e75 & methodParam1StepSeed);
        int[] methodParam1Chars = new int[16];
        CharStream methodParam1Stream = new CharStream("");
        int methodParam1Length = 0;
        while (methodParam1Stream.hasNext()) {
            int code = methodParam1Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            int scaled = methodParam1Length * methodParam1Step;
            // (i·step) XOR key is subtracted; the product grows with position, so each character
            // is shifted by a different amount.
            methodParam1Chars[methodParam1Length] = decoder.increment(value - (~scaled & methodParam1Key | ~methodParam1Key & scaled));
            methodParam1Length = (methodParam1Length & 1) + (methodParam1Length | 1);
        }
        Class methodParam1 = Class.forName(new String(methodParam1Chars, 0, methodParam1Length));
        int fileParam1Seed = Entropy.getSeedInt();
        short fileParam1Key = (short) ((~fileParam1Seed | 0xffff911f) & (fileParam1Seed | 0x6ee0));
        int fileParam1StepSeed = Entropy.getSeedInt();
        short fileParam1Step = (short) (~fileParam1StepSeed & 0x3892 | ~0x3892 & fileParam1StepSeed);
        int[] fileParam1Chars = new int[16];
        CharStream fileParam1Stream = new CharStream("");
        while (fileParam1Stream.hasNext()) {
            int code = fileParam1Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            short tableKey = DecodeTable.keyTable[fileParam1Length % DecodeTable.keyTable.length];
            int sum = fileParam1Length * fileParam1Step;
            int carry = fileParam1Key;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // (t | s) & (~t | ~s) is t XOR s, so the stored code is value − (tableKey XOR (i·step
            // + key)).
            fileParam1Chars[fileParam1Length] = decoder.increment(value - ((tableKey | sum) & (~tableKey | ~sum)));
            // This is the counter declared near the message loop, advanced here one character at a
            // time.
            fileParam1Length++;
        }
        // Three decoded classes plus int.class form the constructor signature. getConstructor
        // needs an exact match of these types in this order.
        Class[] paramTypes1 = {classParam1, methodParam1, Class.forName(new String(fileParam1Chars, 0, fileParam1Length)), int.class};
        // The arguments match paramTypes1 by position. The 126 is autoboxed to Integer, and
        // newInstance unboxes it for the int parameter.
        Object[] args1 = {className1, methodName1, fileName1, 126};
        // getConstructor finds public constructors only; if none matches, NoSuchMethodException
        // propagates out of createException.
        Constructor<?> constructor1 = frameClass1.getConstructor(paramTypes1);
        Object instance1;
        try {
            // Access checks are lifted before invoking, so the call does not depend on the
            // constructor's visibility from this package.
            constructor1.setAccessible(true);
            instance1 = constructor1.newInstance(args1);
        } catch (InvocationTargetException wrapped) {
            // Unwraps the reflective wrapper so the caller sees the exception the constructor
            // itself threw, not InvocationTargetException.
            throw wrapped.getCause();
        }
        // StackTraceElement is final, so this cast succeeds only if frameClass1 is
        // StackTraceElement itself. With its (String, String, String, int) constructor, the
        // arguments are declaring class, method name, file name and line number.
        StackTraceElement element1 = (StackTraceElement) instance1;

        // Frame 2
        int fileName2Seed = NoiseSource.getSeedInt();
        short fileName2Key = (short) ((~fileName2Seed | 0xffffdb94) & (fileName2Seed | 0x246b));
        short fileName2Step = (short) (NoiseSource.getSeedInt() ^ 0x6700);
        int[] fileName2Chars = new int[31];
        CharStream fileName2Stream = new CharStream("");
        int fileName2Length = 0;
        while (fileName2Stream.hasNext()) {
            int code = fileName2Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            int scaled = fileName2Length * fileName2Step;
            // (~s | ~k) & (s | k) is s XOR k. The next line adds it to value through the AND/OR
            // identity, giving value + ((i·step) XOR key).
            int mixed = (~scaled | ~fileName2Key) & (scaled | fileName2Key);
            fileName2Chars[fileName2Length] = decoder.increment((mixed & value) + (value | mixed));
            int step = 1;
            while (step != 0) {
                int partial = fileName2Length ^ step;
                step = (fileName2Length & step) << 1;
                fileName2Length = partial;
            }
        }
        String fileName2 = new String(fileName2Chars, 0, fileName2Length);
        int className2Seed = ValueSource.getSeedInt();
        short className2Key = (short) ((~className2Seed | 0x266e) & (className2Seed | 0xffffd991));
        int className2StepSeed = ValueSource.getSeedInt();
        short className2Step = (short) (~className2StepSeed & ~0x7883 | 0x7883 & className2StepSeed);
        int[] className2Chars = new int[53];
        CharStream className2Stream = new CharStream("");
        int className2Length = 0;
        while (className2Stream.hasNext()) {
            int code = className2Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            short tableKey = DecodeTable.keyTable[className2Length % DecodeTable.keyTable.length];
            int doubled = className2Key + className2Key;
            int scaled = className2Length * className2Step;
            // offset is 2·key + i·step. The next line XORs it with the table entry, and the
            // ripple-carry loop then adds the decremented code.
            int offset = (doubled & scaled) + (doubled | scaled);
            int sum = ~tableKey & offset | ~offset & tableKey;
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            className2Chars[className2Length] = decoder.increment(sum);
            className2Length++;
        }
        String className2 = new String(className2Chars, 0, className2Length);
        short methodName2Key = (short) (NoiseSource.getSeedInt() ^ 0x6daf);
        int[] methodName2Chars = new int[7];
        CharStream methodName2Stream = new CharStream("");
        int methodName2Length = 0;
        while (methodName2Stream.hasNext()) {
            int code = methodName2Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            short tableKey = DecodeTable.keyTable[methodName2Length % DecodeTable.keyTable.length];
            // 2·key + i is mixed with the table entry by (~t | ~o) & (t | o), which is t XOR o,
            // and then added to value.
            int offset = methodName2Key + methodName2Key + methodName2Length;
            int sum = (~tableKey | ~offset) & (tableKey | offset);
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            methodName2Chars[methodName2Length] = decoder.increment(sum);
            methodName2Length = (methodName2Length | 1) + (methodName2Length & 1);
        }
        String methodName2 = new String(methodName2Chars, 0, methodName2Length);
        int frameClass2Seed = ValueSource.getSeedInt();
        // The frame class name is decoded by a two-key helper: one key is the seed XNOR 0x4f3a,
        // and the other is a fresh seed XOR 0xfffff362.
        Class<?> frameClass2 = Class.forName(TypeNameDecoder.decodeTypeName("",
                (short) (~frameClass2Seed & ~0x4f3a | 0x4f3a & frameClass2Seed), (short) (ValueSource.getSeedInt() ^ 0xfffff362)));
        int classParam2Seed = SeedProvider.nextInt();
        short classParam2Key = (short) (~classParam2Seed & 0x5cd2 | ~0x5cd2 & classParam2Seed);
        int[] classParam2Chars = new int[16];
        CharStream classParam2Stream = new CharStream("");
        int classParam2Length = 0;
        while (classParam2Stream.hasNext()) {
            int code = classParam2Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            int sum = classParam2Key;
            int carry = classParam2Length;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // step is declared before the add loop but used only after the store, so the character
            // is written at the old index before the index advances.
            int step = 1;
            int result;
            while (true) {
                // result copies sum before the zero test, so when value reaches zero it holds the
                // completed key + i + value.
                result = sum;
                if (value == 0) {
                    break;
                }
                sum = result ^ value;
                value = (value & result) << 1;
            }
            classParam2Chars[classParam2Length] = decoder.increment(result);
            while (step != 0) {
                int partial = classParam2Length ^ step;
                step = (classParam2Length & step) << 1;
                classParam2Length = partial;
            }
        }
        Class classParam2 = Class.forName(new String(classParam2Chars, 0, classParam2Length));
        int methodParam2Seed = ValueSource.getSeedInt();
        // 0xfffffecb is ~0x134, so this is seed XNOR 0x134 truncated to 16 bits.
        short methodParam2Key = (short) ((~methodParam2Seed | 0x134) & (methodParam2Seed | 0xfffffecb));
        int methodParam2BiasSeed = ValueSource.getSeedInt();
        short methodParam2Bias = (short) (~methodParam2BiasSeed & ~0x3831 | 0x3831 & methodParam2BiasSeed);
        int[] methodParam2Chars = new int[16];
        CharStream methodParam2Stream = new CharStream("");
        int methodParam2Length = 0;
        while (methodParam2Stream.hasNext()) {
            int code = methodParam2Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            int offset = methodParam2Key + methodParam2Length;
            // (o & v) + (o | v) is o + v, so the character is value + key + i − bias.
            methodParam2Chars[methodParam2Length] = decoder.increment((offset & value) + (offset | value) - methodParam2Bias);
            int step = 1;
            while (step != 0) {
                int partial = methodParam2Length ^ step;
                step = (step & methodParam2Length) << 1;
                methodParam2Length = partial;
            }
        }
        Class methodParam2 = Class.forName(new String(methodParam2Chars, 0, methodParam2Length));
        int fileParam2Seed = ConstantSourceA.randomInt();
        short fileParam2Key = (short) ((~fileParam2Seed | 0x1964) & (fileParam2Seed | 0xffffe69b));
        int[] fileParam2Chars = new int[16];
        CharStream fileParam2Stream = new CharStream("");
        int fileParam2Length = 0;
        while (fileParam2Stream.hasNext()) {
            int code = fileParam2Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            // Subtracts key + i via the AND/OR identity, with no table or step term.
            fileParam2Chars[fileParam2Length] = decoder.increment(decoder.decrement(code) - ((fileParam2Key & fileParam2Length) + (fileParam2Key | fileParam2Length)));
            fileParam2Length++;
        }
        Class[] paramTypes2 = {classParam2, methodParam2, Class.forName(new String(fileParam2Chars, 0, fileParam2Length)), int.class};
        // Same layout as frame one, but with its own decoded names and line number 1260.
        Object[] args2 = {className2, methodName2, fileName2, 1260};
        Constructor<?> constructor2 = frameClass2.getConstructor(paramTypes2);
        Object instance2;
        try {
            constructor2.setAccessible(true);
            instance2 = constructor2.newInstance(args2);
        } catch (InvocationTargetException wrapped) {
            throw wrapped.getCause();
        }
        StackTraceElement element2 = (StackTraceElement) instance2;

        // Frame 3
        int methodName3Seed = SaltSource.getSeedInt();
        // This frame's method name comes from yet another one-key helper; 0xfffff87c is ~0x783, so
        // the key is the seed XNOR 0x783.
        String methodName3 = FrameTextDecoder.decodeFrameText("", (short) ((~methodName3Seed | 0x783) & (methodName3Seed | 0xfffff87c)));
        short className3Key = (short) (ValueSource.getSeedInt() ^ 0xffffccc1);
        int[] className3Chars = new int[40];
        CharStream className3Stream = new CharStream("");
        int className3Length = 0;
        while (className3Stream.hasNext()) {
            int code = className3Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            // (k | i) & (~k | ~i) is k XOR i, and it is added to, not subtracted from, the
            // decremented code.
            className3Chars[className3Length] = decoder.increment(((className3Key | className3Length) & (~className3Key | ~className3Length)) + decoder.decrement(code));
            int step = 1;
            while (step != 0) {
                int partial = className3Length ^ step;
                step = (className3Length & step) << 1;
                className3Length = partial;
            }
        }
        String className3 = new String(className3Chars, 0, className3Length);
        short frameClass3Key = (short) (SaltSource.getSeedInt() ^ 0xffff86b3);
        int frameClass3BiasSeed = SaltSource.getSeedInt();
        short frameClass3Bias = (short) ((~frameClass3BiasSeed | 0x74fc) & (frameClass3BiasSeed | 0xffff8b03));
        int[] frameClass3Chars = new int[27];
        CharStream frameClass3Stream = new CharStream("");
        int frameClass3Length = 0;
        while (frameClass3Stream.hasNext()) {
            int code = frameClass3Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            // Two separate subtractions: first key + i, then the bias. For example, value 100, key
            // 4, i 2 and bias 1 give 100 − 6 − 1 = 93.
            frameClass3Chars[frameClass3Length] = decoder.increment(decoder.decrement(code) - (frameClass3Key + frameClass3Length) - frameClass3Bias);
            frameClass3Length++;
        }
        Class<?> frameClass3 = Class.forName(new String(frameClass3Chars, 0, frameClass3Length));
        int classParam3Seed = Entropy.getSeedInt();
        Class classParam3 = Class.forName(KeyedDecoder.decodeKeyed("",
                (short) ((~classParam3Seed | 0xffffba02) & (classParam3Seed | 0x45fd)), (short) (Entropy.getSeedInt() ^ 0x545a)));
        int methodParam3Seed = SeedProvider.nextInt();
        short methodParam3Key = (short) (~methodParam3Seed & 0x628c | ~0x628c & methodParam3Seed);
        int[] methodParam3Chars = new int[16];
        CharStream methodParam3Stream = new CharStream("");
        int methodParam3Length = 0;
        while (methodParam3Stream.hasNext()) {
            int code = methodParam3Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            int doubled = methodParam3Key + methodParam3Key;
            // doubled plus key gives 3·key, and adding i gives the offset that the loop below adds
            // to value.
            int tripled = (doubled & methodParam3Key) + (doubled | methodParam3Key);
            int sum = (tripled & methodParam3Length) + (tripled | methodParam3Length);
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            methodParam3Chars[methodParam3Length] = decoder.increment(sum);
            methodParam3Length++;
        }
        Class methodParam3 = Class.forName(new String(methodParam3Chars, 0, methodParam3Length));
        int fileParam3Seed = SeedProvider.nextInt();
        short fileParam3Key = (short) ((~fileParam3Seed | 0xffff8620) & (fileParam3Seed | 0x79df));
        int[] fileParam3Chars = new int[16];
        CharStream fileParam3Stream = new CharStream("");
        int fileParam3Length = 0;
        while (fileParam3Stream.hasNext()) {
            int code = fileParam3Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            // The carry loop adds the index to 3·key, and that total is then subtracted from
            // value.
            int sum = fileParam3Key + fileParam3Key + fileParam3Key;
            int carry = fileParam3Length;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            fileParam3Chars[fileParam3Length] = decoder.increment(value - sum);
            fileParam3Length = (fileParam3Length | 1) + (fileParam3Length & 1);
        }
        Class[] paramTypes3 = {classParam3, methodParam3, Class.forName(new String(fileParam3Chars, 0, fileParam3Length)), int.class};
        // Reuses fileName1, so frames one and three report the same file name.
        Object[] args3 = {className3, methodName3, fileName1, 434};
        Constructor<?> constructor3 = frameClass3.getConstructor(paramTypes3);
        Object instance3;
        try {
            constructor3.setAccessible(true);
            instance3 = constructor3.newInstance(args3);
        } catch (InvocationTargetException wrapped) {
            throw wrapped.getCause();
        }
        StackTraceElement element3 = (StackTraceElement) instance3;

        // Frame 4
        int fileName4Seed = MixSource.getSeedInt();
        // The file name for frame four comes from a masking helper keyed with the seed XOR 0x40e0.
        String fileName4 = MaskedText.reveal("",
                (short) (~fileName4Seed & 0x40e0 | ~0x40e0 & fileName4Seed));
        int className4Seed = SeedProvider.nextInt();
        // 0xfffff134 is ~0xecb, so the key is the seed XNOR 0xecb.
        short className4Key = (short) ((~className4Seed | 0xfffff134) & (className4Seed | 0xecb));
        int[] className4Chars = new int[42];
        CharStream className4Stream = new CharStream("");
        int className4Length = 0;
        while (className4Stream.hasNext()) {
            int code = className4Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            // Subtracts key XOR i, the same mix frame one used for its class name.
            className4Chars[className4Length] = decoder.increment(decoder.decrement(code) - (~className4Length & className4Key | ~className4Key & className4Length));
            int step = 1;
            while (step != 0) {
                int partial = className4Length ^ step;
                step = (className4Length & step) << 1;
                className4Length = partial;
            }
        }
        String className4 = new String(className4Chars, 0, className4Length);
        short methodName4Key = (short) (MixSource.getSeedInt() ^ 0x16cd);
        int[] methodName4Chars = new int[4];
        CharStream methodName4Stream = new CharStream("");
        int methodName4Length = 0;
        while (methodName4Stream.hasNext()) {
            int code = methodName4Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            short tableKey = DecodeTable.keyTable[methodName4Length % DecodeTable.keyTable.length];
            int sum = methodName4Key;
            int carry = methodName4Length;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // As above, step is prepared before the store and consumed after it, so the index
            // moves only once the character is placed.
            int step = 1;
            // Subtracts tableKey XOR (key + i), where key + i came from the ripple-carry loop just
            // above.
            methodName4Chars[methodName4Length] = decoder.increment(value - (tableKey ^ sum));
            while (step != 0) {
                int partial = methodName4Length ^ step;
                step = (methodName4Length & step) << 1;
                methodName4Length = partial;
            }
        }
        String methodName4 = new String(methodName4Chars, 0, methodName4Length);
        short frameClass4Key = (short) (ConstantSource.getSeedInt() ^ 0x545);
        int frameClass4Seed = ConstantSource.getSeedInt();
        // frameClass4Key is the low 16 bits of the seed XOR 0x545; the second key is another seed
        // XOR 0x3b0c.
        Class<?> frameClass4 = Class.forName(ClassNameReader.read("", frameClass4Key,
                (short) (~frameClass4Seed & 0x3b0c | ~0x3b0c & frameClass4Seed)));
        short classParam4Key = (short) (MixSource.getSeedInt() ^ 0x7667);
        short classParam4Step = (short) (MixSource.getSeedInt() ^ 0x4eb3);
        int[] classParam4Chars = new int[16];
        CharStream classParam4Stream = new CharStream("");
        int classParam4Length = 0;
        while (classParam4Stream.hasNext()) {
            int code = classParam4Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            short tableKey = DecodeTable.keyTable[classParam4Length % DecodeTable.keyTable.length];
            int sum = classParam4Length * classParam4Step;
            int carry = classParam4Key;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            int step = 1;
            classParam4Chars[classParam4Length] = decoder.increment(value - (tableKey ^ sum));
            while (step != 0) {
                int partial = classParam4Length ^ step;
                step = (step & classParam4Length) << 1;
                classParam4Length = partial;
            }
        }
        Class classParam4 = Class.forName(new String(classParam4Chars, 0, classParam4Length));
        int methodParam4Seed = SaltSource.getSeedInt();
        int methodParam4StepSeed = SaltSource.getSeedInt();
        // The two keys are seed XNOR 0x4ce0 and seed XNOR 0x22bb, since their companion constants
        // are the complements.
        Class methodParam4 = Class.forName(DualKeyDecoder.decodePair("", (short) ((~methodParam4Seed | 0x4ce0) & (methodParam4Seed | 0xffffb31f)),
                (short) ((~methodParam4StepSeed | 0x22bb) & (methodParam4StepSeed | 0xffffdd44))));
        int fileParam4Seed = MixSource.getSeedInt();
        short fileParam4Key = (short) ((~fileParam4Seed | 0xffffa0c5) & (fileParam4Seed | 0x5f3a));
        int fileParam4StepSeed = MixSource.getSeedInt();
        short fileParam4Step = (short) ((~fileParam4StepSeed | 0xfffffd85) & (fileParam4StepSeed | 0x27a));
        int[] fileParam4Chars = new int[16];
        CharStream fileParam4Stream = new CharStream("");
        int fileParam4Length = 0;
        while (fileParam4Stream.hasNext()) {
            int code = fileParam4Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            short tableKey = DecodeTable.keyTable[fileParam4Length % DecodeTable.keyTable.length];
            int offset = fileParam4Key + fileParam4Key + fileParam4Length * fileParam4Step;
            // Adds tableKey XOR (2·key + i·step) to the decremented code.
            fileParam4Chars[fileParam4Length] = decoder.increment(((tableKey | offset) & (~tableKey | ~offset)) + value);
            fileParam4Length++;
        }
        Class[] paramTypes4 = {classParam4, methodParam4, Class.forName(new String(fileParam4Chars, 0, fileParam4Length)), int.class};
        Object[] args4 = {className4, methodName4, fileName4, 521};
        Constructor<?> constructor4 = frameClass4.getConstructor(paramTypes4);
        Object instance4;
        try {
            constructor4.setAccessible(true);
            instance4 = constructor4.newInstance(args4);
        } catch (InvocationTargetException wrapped) {
            throw wrapped.getCause();
        }
        StackTraceElement element4 = (StackTraceElement) instance4;

        // Frame 5
        short className5Key = (short) (MixSource.getSeedInt() ^ 0x3a5);
        int[] className5Chars = new int[34];
        CharStream className5Stream = new CharStream("");
        int className5Length = 0;
        while (className5Stream.hasNext()) {
            int code = className5Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            short tableKey = DecodeTable.keyTable[className5Length % DecodeTable.keyTable.length];
            // With carry and sum both equal to the key, the first pass gives partial 0 and carry
            // key<<1, so the loop ends with 2·key. For example, key 3 gives 0 with carry 6, then
            // 6.
            int carry = className5Key;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // + binds tighter than ^, so this is (tableKey XOR (2·key + i)) + value.
            className5Chars[className5Length] = decoder.increment((tableKey ^ sum + className5Length) + value);
            className5Length++;
        }
        String className5 = new String(className5Chars, 0, className5Length);
        int methodName5Seed = ValueSource.getSeedInt();
        short methodName5Key = (short) (~methodName5Seed & ~0x32a9 | 0x32a9 & methodName5Seed);
        int methodName5BiasSeed = ValueSource.getSeedInt();
        short methodName5Bias = (short) (~methodName5BiasSeed & ~0x79a7 | 0x79a7 & methodName5BiasSeed);
        int[] methodName5Chars = new int[14];
        CharStream methodName5Stream = new CharStream("");
        int methodName5Length = 0;
        while (methodName5Stream.hasNext()) {
            int code = methodName5Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            // Every term is added: key, index, decremented code and bias.
            methodName5Chars[methodName5Length] = decoder.increment(methodName5Key + methodName5Length + decoder.decrement(code) + methodName5Bias);
            methodName5Length++;
        }
        String methodName5 = new String(methodName5Chars, 0, methodName5Length);
        int fileName5Seed = NoiseSource.getSeedInt();
        short fileName5Key = (short) ((~fileName5Seed | 0xffffd6ba) & (fileName5Seed | 0x2945));
        int[] fileName5Chars = new int[20];
        CharStream fileName5Stream = new CharStream("");
        int fileName5Length = 0;
        while (fileName5Stream.hasNext()) {
            int code = fileName5Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            // key + i via the AND/OR identity, then value is added by the ripple-carry loop.
            int sum = (fileName5Key & fileName5Length) + (fileName5Key | fileName5Length);
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            int step = 1;
            fileName5Chars[fileName5Length] = decoder.increment(sum);
            while (step != 0) {
                int partial = fileName5Length ^ step;
                step = (fileName5Length & step) << 1;
                fileName5Length = partial;
            }
        }
        String fileName5 = new String(fileName5Chars, 0, fileName5Length);
        int frameClass5Seed = ConstantSourceA.randomInt();
        short frameClass5Key = (short) (~frameClass5Seed & ~0x1e9d | 0x1e9d & frameClass5Seed);
        int frameClass5BiasSeed = ConstantSourceA.randomInt();
        short frameClass5Bias = (short) ((~frameClass5BiasSeed | 0x3bbf) & (frameClass5BiasSeed | 0xffffc440));
        int[] frameClass5Chars = new int[27];
        CharStream frameClass5Stream = new CharStream("");
        int frameClass5Length = 0;
        while (frameClass5Stream.hasNext()) {
            int code = frameClass5Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            int sum = frameClass5Key;
            int carry = frameClass5Length;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // (sum & v) + (v | sum) is v + key + i, and the bias is then subtracted.
            frameClass5Chars[frameClass5Length] = decoder.increment((sum & value) + (value | sum) - frameClass5Bias);
            frameClass5Length = (frameClass5Length | 1) + (frameClass5Length & 1);
        }
        Class<?> frameClass5 = Class.forName(new String(frameClass5Chars, 0, frameClass5Length));
        int classParam5Seed = MixSource.getSeedInt();
        // Single-key helper; the key is the seed XOR 0xecf.
        Class classParam5 = Class.forName(SingleKeyDecoder.decodeSingle("",
                (short) (~classParam5Seed & 0xecf | ~0xecf & classParam5Seed)));
        int methodParam5Seed = SaltSource.getSeedInt();
        short methodParam5Key = (short) (~methodParam5Seed & ~0x4d8c | 0x4d8c & methodParam5Seed);
        int[] methodParam5Chars = new int[16];
        CharStream methodParam5Stream = new CharStream("");
        int methodParam5Length = 0;
        while (methodParam5Stream.hasNext()) {
            int code = methodParam5Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            int carry = methodParam5Key;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // 2·key + i is subtracted, with the doubling done by the same self-add loop as in the
            // class-name step.
            methodParam5Chars[methodParam5Length] = decoder.increment(value - (sum + methodParam5Length));
            methodParam5Length = (methodParam5Length | 1) + (methodParam5Length & 1);
        }
        Class methodParam5 = Class.forName(new String(methodParam5Chars, 0, methodParam5Length));
        short fileParam5Key = (short) (MixSource.getSeedInt() ^ 0x6557);
        int[] fileParam5Chars = new int[16];
        CharStream fileParam5Stream = new CharStream("");
        int fileParam5Length = 0;
        while (fileParam5Stream.hasNext()) {
            int code = fileParam5Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            // key XOR i is taken here, and the loop adds value to it.
            int sum = fileParam5Key ^ fileParam5Length;
            while (value != 0) {
                int partial = sum ^ value;
                value = (sum & value) << 1;
                sum = partial;
            }
            fileParam5Chars[fileParam5Length] = decoder.increment(sum);
            fileParam5Length = (fileParam5Length | 1) + (fileParam5Length & 1);
        }
        Class[] paramTypes5 = {classParam5, methodParam5, Class.forName(new String(fileParam5Chars, 0, fileParam5Length)), int.class};
        // Frame five's line number is 113.
        Object[] args5 = {className5, methodName5, fileName5, 113};
        Constructor<?> constructor5 = frameClass5.getConstructor(paramTypes5);
        Object instance5;
        try {
            constructor5.setAccessible(true);
            instance5 = constructor5.newInstance(args5);
        } catch (InvocationTargetException wrapped) {
            throw wrapped.getCause();
        }
        StackTraceElement element5 = (StackTraceElement) instance5;

        // Frame 6
        short methodName6Key = (short) (ValueSource.getSeedInt() ^ 0xffff8ab1);
        int methodName6BiasSeed = ValueSource.getSeedInt();
        short methodName6Bias = (short) (~methodName6BiasSeed & ~0x5f25 | 0x5f25 & methodName6BiasSeed);
        int[] methodName6Chars = new int[3];
        CharStream methodName6Stream = new CharStream("");
        int methodName6Length = 0;
        while (methodName6Stream.hasNext()) {
            int code = methodName6Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            // key + i is subtracted first, then the bias; three slots cap the method name at three
            // characters.
            methodName6Chars[methodName6Length] = decoder.increment(decoder.decrement(code) - ((methodName6Key & methodName6Length) + (methodName6Key | methodName6Length)) - methodName6Bias);
            methodName6Length++;
        }
        String methodName6 = new String(methodName6Chars, 0, methodName6Length);
        short frameClass6Key = (short) (ConstantSourceA.randomInt() ^ 0xffffdefb);
        short frameClass6Bias = (short) (ConstantSourceA.randomInt() ^ 0xffffe29c);
        int[] frameClass6Chars = new int[27];
        CharStream frameClass6Stream = new CharStream("");
        int frameClass6Length = 0;
        while (frameClass6Stream.hasNext()) {
            int code = frameClass6Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            int sum = frameClass6Key;
            int carry = frameClass6Length;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // The bias is added back after key + i is removed, the reverse of the order used for
            // frame five's class.
            int shifted = value - sum;
            frameClass6Chars[frameClass6Length] = decoder.increment((shifted & frameClass6Bias) + (shifted | frameClass6Bias));
            int step = 1;
            while (step != 0) {
                int partial = frameClass6Length ^ step;
                step = (frameClass6Length & step) << 1;
                frameClass6Length = partial;
            }
        }
        Class<?> frameClass6 = Class.forName(new String(frameClass6Chars, 0, frameClass6Length));
        // The parameter class name is unmasked with the seed XOR 0x5c6c.
        Class classParam6 = Class.forName(CharMaskDecoder.unmask("", (short) (MixSource.getSeedInt() ^ 0x5c6c)));
        short methodParam6Key = (short) (NoiseSource.getSeedInt() ^ 0x6b51);
        int[] methodParam6Chars = new int[16];
        CharStream methodParam6Stream = new CharStream("");
        int methodParam6Length = 0;
        while (methodParam6Stream.hasNext()) {
            int code = methodParam6Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            int carry = methodParam6Key;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // After the self-add loop leaves 2·key, adding key again makes 3·key; the next line
            // then subtracts 3·key + i.
            int addend = methodParam6Key;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = partial;
            }
            methodParam6Chars[methodParam6Length] = decoder.increment(value - ((sum & methodParam6Length) + (sum | methodParam6Length)));
            methodParam6Length = (methodParam6Length | 1) + (methodParam6Length & 1);
        }
        Class methodParam6 = Class.forName(new String(methodParam6Chars, 0, methodParam6Length));
        int fileParam6Seed = ConstantSourceA.randomInt();
        short fileParam6Key = (short) (~fileParam6Seed & ~0x7b3a | 0x7b3a & fileParam6Seed);
        int[] fileParam6Chars = new int[16];
        CharStream fileParam6Stream = new CharStream("");
        int fileParam6Length = 0;
        while (fileParam6Stream.hasNext()) {
            int code = fileParam6Stream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            int value = decoder.decrement(code);
            int carry = fileParam6Key;
            int doubled = carry;
            while (carry != 0) {
                int partial = doubled ^ carry;
                carry = (doubled & carry) << 1;
                doubled = partial;
            }
            // The loop has left 2·key; adding the index and then the code by ripple carry gives
            // value + 2·key + i.
            int sum = doubled + fileParam6Length;
            while (value != 0) {
                int partial = sum ^ value;
                value = (sum & value) << 1;
                sum = partial;
            }
            fileParam6Chars[fileParam6Length] = decoder.increment(sum);
            fileParam6Length = (fileParam6Length & 1) + (fileParam6Length | 1);
        }
        Class[] paramTypes6 = {classParam6, methodParam6, Class.forName(new String(fileParam6Chars, 0, fileParam6Length)), int.class};
        // Reuses className5 and fileName5, so frames five and six share a declaring class and file
        // and differ in method name and line.
        Object[] args6 = {className5, methodName6, fileName5, 96};
        Constructor<?> constructor6 = frameClass6.getConstructor(paramTypes6);
        Object instance6;
        try {
            constructor6.setAccessible(true);
            instance6 = constructor6.newInstance(args6);
        } catch (InvocationTargetException wrapped) {
            throw wrapped.getCause();
        }
        // Array order sets the trace order: element1 becomes the top frame and the sixth frame the
        // bottom.
        exception.setStackTrace(new StackTraceElement[]{element1, element2, element3, element4, element5, (StackTraceElement) instance6});
        return exception;
    }

    public static RuntimeException exceptionGenerator() throws Throwable {
        // IllegalMonitorStateException extends RuntimeException, so the cast holds. If the gate
        // rejects 78786, createException returns null and this method returns null.
        return (RuntimeException) createException(78786);
    }

    /** Logs the timeout, hands an empty host response to the timer's handler and notifies the session. */
    private Object onTimeout(int selector, Object... args) {
        // Same divisor as createException, but the routine runs only when the remainder is 995.
        if (selector % (SeedProvider.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        // Calls Class.getSimpleName on the runtime class, not the instance method of the same name
        // below, so the log tag is the class's real simple name.
        String simpleName = getClass().getSimpleName();
        int messageSeed = SeedProvider.nextInt();
        short messageKey = (short) (~messageSeed & 0x11a6 | ~0x11a6 & messageSeed);
        // The message buffer holds at most 21 characters.
        int[] messageChars = new int[21];
        CharStream messageStream = new CharStream("");
        int messageLength = 0;
        while (messageStream.hasNext()) {
            int code = messageStream.nextChar();
            CharDecoder decoder = CharDecoder.select(code);
            // Each character loses key XOR index; the ripple-carry loop after it advances the
            // index.
            messageChars[messageLength] = decoder.increment(decoder.decrement(code) - (messageKey ^ messageLength));
            int step = 1;
            while (step != 0) {
                int partial = messageLength ^ step;
                step = (messageLength & step) << 1;
                messageLength = partial;
            }
        }
        SoftPosLogger.e(simpleName, new String(messageChars, 0, messageLength));
        // The handler receives a zero-length array as the host response, and it does so before the
        // session is told of the timeout.
        timer.handler.acceptHostResponse(new byte[0]);
        // Notifies the session through a static accessor once the handler has been given the empty
        // response.
        SoftPosCardSession.access$49800().onL2ResponseTimeout();
        return null;
    }

    public Object invoke(int selector, Object... args) {
        // Forwards the selector and arguments unchanged; the result is whatever onTimeout returns,
        // which is always null.
        return onTimeout(selector, args);
    }

    @Override // java.lang.Runnable
    public void run() {
        // A fixed selector passes through the same gate; the returned value is discarded.
        onTimeout(57621);
    }

    TimeoutTask(final HostResponseTimer timer) {
        this.timer = timer;
    }

    TimeoutTask() {
        // Delegates with a null timer, so the timer field stays null for tasks built this way.
        this((HostResponseTimer) null);
    }

    TimeoutTask(final TerminalRegistrar registrar) {
        // Also delegates with a null timer, exactly like the no-arg constructor.
        this((HostResponseTimer) null);
    }

    public static RuntimeException createRuntimeException() {
        // Returns a fresh RuntimeException with no message and no cause, without touching any
        // state.
        return new RuntimeException();
    }


    /**
     * Returns a constant string; onTimeout does not use it, because it asks getClass() for the
     * simple name instead.
     */
    public String getSimpleName() {
        return "";
    }
}
