/*
 * Wraps a BlockCipher delegate together with a byte buffer whose length the delegate decides, and
 * carries out the constructor, read, write and reset through classes and methods whose names are
 * decoded at run time and called by reflection. The constructor fills the buffer from a seed. read
 * and write each get a length from a no-argument method of this object, then combine buffer,
 * caller arrays and the delegate through a static five-argument method and a four-argument
 * delegate method, in opposite orders. reset XORs bytes from a SecureRandom into the buffer and
 * then calls a no-argument delegate method. InvocationTargetException is unwrapped to its cause,
 * which read, write and reset rethrow unchecked.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Instances are stateful: the buffer is changed by read, write and reset, so each call starts from
 * what the previous calls left.
 */
public class RandomXorStream implements BlockCipher {

    /**
     * Receives the reflective block and reset calls, and supplies the buffer length at
     * construction.
     */
    private final BlockCipher delegate;
    /**
     * Final, so the array itself is never replaced and its length stays fixed; only its contents
     * change.
     */
    private final byte[] buffer;

    /**
     * Declares Throwable so the cause of a failed reflective call leaves unchanged; a null seed or
     * a negative length from the delegate makes Arrays.copyOf throw.
     */
    public RandomXorStream(byte[] seed, BlockCipher delegate) throws Throwable {
        this.delegate = delegate;

        // Decode the class name
        short classKey = (short) (ClassSeed.get() ^ 0x6120);
        // Holds at most 25 code points; a longer decoded name would overflow this array.
        int[] classChars = new int[25];
        CodePointIterator classIterator = new CodePointIterator("");
        int classLength = 0;
        while (classIterator.hasNext()) {
            int codePoint = classIterator.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            // The carry loop adds classKey to sum without using +, so sum ends as three times the
            // key; e.g. key 2: sum 4, carry 2 gives partial 6 and carry 0, result 6.
            int sum = classKey + classKey;
            int carry = classKey;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // Adding the position makes the shift differ for each character; the next loop adds
            // the value the same carry-based way, giving value + 3*key + index.
            int shifted = sum + classLength;
            while (value != 0) {
                int partial = shifted ^ value;
                value = (value & shifted) << 1;
                shifted = partial;
            }
            // The codec picked for this code point maps the shifted value back to a code point.
            classChars[classLength] = codec.fromValue(shifted);
            classLength++;
        }
        String className = new String(classChars, 0, classLength);
        // Class.forName throws ClassNotFoundException if the decoded name does not resolve, and
        // the constructor lets it escape.
        Class<?> clazz = Class.forName(className);

        // Decode the method name
        short methodKey = (short) (LoaderSeed.get() ^ 0xffff9d84);
        int[] methodChars = new int[3];
        CodePointIterator methodIterator = new CodePointIterator("");
        int methodLength = 0;
        while (methodIterator.hasNext()) {
            int codePoint = methodIterator.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            // carry and sum both start at methodKey, so this loop doubles it and the second loop
            // adds it again, giving 3*methodKey.
            int carry = methodKey;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            int secondCarry = methodKey;
            while (secondCarry != 0) {
                int partial = sum ^ secondCarry;
                secondCarry = (secondCarry & sum) << 1;
                sum = partial;
            }
            // (a & b) + (a | b) equals a + b, so this subtracts 3*methodKey + index from the
            // value; e.g. sum 9 and index 2: (9 & 2) + (9 | 2) = 0 + 11 = 11.
            methodChars[methodLength] = codec.fromValue(value - ((sum & methodLength) + (sum | methodLength)));
            // (n | 1) + (n & 1) equals n + 1: for n 2 it is 3 + 0, for n 3 it is 3 + 1.
            methodLength = (methodLength | 1) + (methodLength & 1);
        }
        String methodName = new String(methodChars, 0, methodLength);
        // getMethod finds only a public method with no parameters; its return value is unboxed as
        // an Integer below.
        Method method = clazz.getMethod(methodName);
        try {
            method.setAccessible(true);
            // Arrays.copyOf truncates the seed or pads it with zero bytes to the returned length;
            // e.g. an 8-byte seed and length 16 give the 8 seed bytes followed by 8 zeros. A null
            // return fails on unboxing.
            this.buffer = Arrays.copyOf(seed, ((Integer) method.invoke(delegate)).intValue());
        } catch (InvocationTargetException e) {
            // Rethrows what the invoked method itself threw instead of the reflective wrapper.
            throw e.getCause();
        }
    }

    @Override
    public int size() {
        return buffer.length;
    }

    @Override
    public int read(byte[] data, int limit, byte[] output, int offset) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException {
        try {
            // Decode the class name
            int buildMix = BuildSeed.get() ^ 0xeaea7fd5;
            int entrySeed = EntrySeed.get();
            int querySeed = QuerySeed.get();
            // (~a | ~b) & (a | b) equals a ^ b, so classKey is buildMix XOR querySeed, cut to 16
            // bits.
            short classKey = (short) ((~buildMix | ~querySeed) & (querySeed | buildMix));
            // The two masks are bitwise complements, so the mask expression equals entrySeed XOR
            // 0xaa20a741; QuerySeed is then XORed in.
            short classStep = (short) ((~entrySeed & 0xaa20a741 | 0x55df58be & entrySeed) ^ QuerySeed.get());
            int[] classChars = new int[25];
            CodePointIterator classIterator = new CodePointIterator("");
            int classLength = 0;
            while (classIterator.hasNext()) {
                int codePoint = classIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // Index modulo the table length makes the per-position key wrap back to the first
                // entry after the last.
                short tableKey = KeyTable.values[classLength % KeyTable.values.length];
                int sum = classKey + classKey;
                // The loop adds position times classStep to twice classKey; e.g. key 5, step 3,
                // position 2: 10 + 6 = 16.
                int carry = classLength * classStep;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                // The table key is XORed with that sum, and the result is added to the value
                // before mapping back.
                classChars[classLength] = codec.fromValue((tableKey ^ sum) + value);
                classLength = (classLength | 1) + (classLength & 1);
            }
            String className = new String(classChars, 0, classLength);
            Class<?> clazz = Class.forName(className);

            // Decode the method name
            int classSeed = ClassSeed.get();
            // The two constants are complements, so this equals classSeed XOR 0x102c, cut to 16
            // bits.
            short methodKey = (short) ((~classSeed | 0xffffefd3) & (classSeed | 0x102c));
            int[] methodChars = new int[3];
            CodePointIterator methodIterator = new CodePointIterator("");
            int methodLength = 0;
            while (methodIterator.hasNext()) {
                int codePoint = methodIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                short tableKey = KeyTable.values[methodLength % KeyTable.values.length];
                // Twice methodKey; the loop then adds the position.
                int sum = methodKey + methodKey;
                int carry = methodLength;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                // ~s & t | ~t & s is s ^ t, mixing in the table key; the following loop adds the
                // value.
                int mixed = ~sum & tableKey | ~tableKey & sum;
                while (value != 0) {
                    int partial = mixed ^ value;
                    value = (mixed & value) << 1;
                    mixed = partial;
                }
                methodChars[methodLength] = codec.fromValue(mixed);
                methodLength++;
            }
            String methodName = new String(methodChars, 0, methodLength);
            Method method = clazz.getMethod(methodName);
            int length;

            try {
                method.setAccessible(true);
                // Called on this object; the returned Integer sets how many bytes the rest of read
                // handles, and a null return fails on unboxing.
                length = ((Integer) method.invoke(this)).intValue();
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // Same array as this.buffer, not a copy, so changes made through either name show in
            // both.
            byte[] currentKey = this.buffer;

            // Decode the class name of the static copy method
            short copyClassKey = (short) (BlockSeed.get() ^ 0x27c3);
            int blockSeed = BlockSeed.get();
            // By the complement-mask rule, this equals blockSeed XOR 0x40ce, cut to 16 bits.
            short copyClassOffset = (short) ((~blockSeed | 0xffffbf31) & (blockSeed | 0x40ce));
            int[] copyClassChars = new int[25];
            CodePointIterator copyClassIterator = new CodePointIterator("");
            int copyClassLength = 0;
            while (copyClassIterator.hasNext()) {
                int codePoint = copyClassIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // Key plus position; the loop adds the value, and copyClassOffset is added after
                // it.
                int sum = copyClassKey + copyClassLength;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                copyClassChars[copyClassLength] = codec.fromValue(sum + copyClassOffset);
                copyClassLength++;
            }
            Class<?> copyClass = Class.forName(new String(copyClassChars, 0, copyClassLength));

            // Decode the name of the static copy method
            short copyMethodKey = (short) (LoaderSeed.get() ^ 0xffffa728);
            // Holds at most two code points.
            int[] copyMethodChars = new int[2];
            CodePointIterator copyMethodIterator = new CodePointIterator("");
            int copyMethodLength = 0;
            while (copyMethodIterator.hasNext()) {
                int codePoint = copyMethodIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // Equals copyMethodKey + position by the (a & b) + (a | b) rule.
                int sum = (copyMethodKey & copyMethodLength) + (copyMethodKey | copyMethodLength);
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (sum & value) << 1;
                    sum = partial;
                }
                copyMethodChars[copyMethodLength] = codec.fromValue(sum);
                copyMethodLength++;
            }
            String decryptArraycopyMethod = new String(copyMethodChars, 0, copyMethodLength);
            // getDeclaredMethod also finds non-public methods, which setAccessible opens; the
            // parameter list fixes the signature as (byte[], int, byte[], int, int).
            Method arraycopyDecryptMethod = copyClass.getDeclaredMethod(
                    decryptArraycopyMethod,
                    byte[].class, int.class,
                    byte[].class, int.class,
                    int.class);

            try {
                arraycopyDecryptMethod.setAccessible(true);
                // Static, so the receiver is null; it receives buffer from index 0, data from
                // limit and the length, before the delegate call uses buffer below.
                arraycopyDecryptMethod.invoke(null, currentKey, 0, data, limit, length);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // Decode the class name of the delegate's block method
            short cipherClassKey = (short) (LoaderSeed.get() ^ 0xffffaea9);
            int loaderSeed = LoaderSeed.get();
            // By the complement-mask rule, this equals loaderSeed XOR 0xffffe903, cut to 16 bits.
            short cipherClassOffset = (short) ((~loaderSeed | 0x16fc) & (loaderSeed | 0xffffe903));
            int[] cipherClassChars = new int[25];
            CodePointIterator cipherClassIterator = new CodePointIterator("");
            int cipherClassLength = 0;
            while (cipherClassIterator.hasNext()) {
                int codePoint = cipherClassIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                int shift = cipherClassKey + cipherClassLength;
                cipherClassChars[cipherClassLength] =
                        codec.fromValue((shift & value) + (value | shift) - cipherClassOffset);
                // The carry loop adds 1 to the index, the same as cipherClassLength++.
                int carry = 1;
                while (carry != 0) {
                    int partial = cipherClassLength ^ carry;
                    carry = (cipherClassLength & carry) << 1;
                    cipherClassLength = partial;
                }
            }
            Class<?> cipherClass = Class.forName(new String(cipherClassChars, 0, cipherClassLength));

            // Decode the name of the delegate's block method
            short cipherMethodKey = (short) (BlockSeed.get() ^ 0x4807);
            int[] cipherMethodChars = new int[3];
            CodePointIterator cipherMethodIterator = new CodePointIterator("");
            int cipherMethodLength = 0;
            while (cipherMethodIterator.hasNext()) {
                int codePoint = cipherMethodIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                cipherMethodChars[cipherMethodLength] =
                        codec.fromValue(codec.toValue(codePoint) - (cipherMethodKey + cipherMethodLength));
                int carry = 1;
                while (carry != 0) {
                    int partial = cipherMethodLength ^ carry;
                    carry = (cipherMethodLength & carry) << 1;
                    cipherMethodLength = partial;
                }
            }
            String reencryptMethodName = new String(cipherMethodChars, 0, cipherMethodLength);
            // A public method on the decoded class with the signature (byte[], int, byte[], int).
            Method reencryptMethod = cipherClass.getMethod(
                    reencryptMethodName,
                    byte[].class, int.class,
                    byte[].class, int.class);
            try {
                reencryptMethod.setAccessible(true);
                // buffer is both source and destination at index 0, so the copy below reads the
                // buffer as this call leaves it.
                reencryptMethod.invoke(delegate, this.buffer, 0, this.buffer, 0);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // Copy the buffer into the output
            System.arraycopy(this.buffer, 0, output, offset, length);
            return length;
        } catch (Throwable error) {
            // sneakyThrow never returns; the throw only ends this path for the compiler, and the
            // original throwable, checked or not, reaches the caller.
            throw sneakyThrow(error);
        }
    }

    @Override
    public int write(byte[] data, int limit, byte[] output, int offset) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException {
        try {
            // Decode the class name
            int fieldSeed = FieldSeed.get();
            // The two constants are complements, so fieldMix equals fieldSeed XOR 0x8b65017b;
            // classKey is then fieldMix XOR loaderSeed.
            int fieldMix = (~fieldSeed | 0x749afe84) & (0x8b65017b | fieldSeed);
            int loaderSeed = LoaderSeed.get();
            short classKey = (short) ((~fieldMix | ~loaderSeed) & (loaderSeed | fieldMix));
            int[] classChars = new int[25];
            CodePointIterator classIterator = new CodePointIterator("");
            int classLength = 0;
            while (classIterator.hasNext()) {
                int codePoint = classIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // The loop doubles classKey; the next line adds the position by the (a & b) + (a |
                // b) rule, then the value is added.
                int carry = classKey;
                int sum = carry;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (carry & sum) << 1;
                    sum = partial;
                }
                int shifted = (sum & classLength) + (sum | classLength);
                while (value != 0) {
                    int partial = shifted ^ value;
                    value = (value & shifted) << 1;
                    shifted = partial;
                }
                classChars[classLength] = codec.fromValue(shifted);
                classLength++;
            }
            String className = new String(classChars, 0, classLength);
            Class<?> clazz = Class.forName(className);

            // Decode the method name
            int entryMix = EntrySeed.get() ^ 0xaa20c982;
            int querySeed = QuerySeed.get();
            // The masked form equals entryMix XOR querySeed, cut to 16 bits.
            short methodKey = (short) ((~entryMix | ~querySeed) & (querySeed | entryMix));
            int[] methodChars = new int[3];
            CodePointIterator methodIterator = new CodePointIterator("");
            int methodLength = 0;
            while (methodIterator.hasNext()) {
                int codePoint = methodIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                methodChars[methodLength] = codec.fromValue(
                        codec.toValue(codePoint) - (~methodKey & methodLength | ~methodLength & methodKey));
                int carry = 1;
                while (carry != 0) {
                    int partial = methodLength ^ carry;
                    carry = (carry & methodLength) << 1;
                    methodLength = partial;
                }
            }
            String methodName = new String(methodChars, 0, methodLength);
            Method method = clazz.getMethod(methodName);

            int length;
            try {
                method.setAccessible(true);
                // As in read, the Integer returned on this object is the byte count for the rest
                // of write.
                length = ((Integer) method.invoke(this)).intValue();
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // Decode the class name of the delegate's block method
            short cipherClassKey = (short) (BlockSeed.get() ^ 0x7bcd);
            int[] cipherClassChars = new int[25];
            CodePointIterator cipherClassIterator = new CodePointIterator("");
            int cipherClassLength = 0;
            while (cipherClassIterator.hasNext()) {
                int codePoint = cipherClassIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // Same cycling table key as in read, picked by position.
                short tableKey = KeyTable.values[cipherClassLength % KeyTable.values.length];
                int sum = cipherClassKey;
                int carry = cipherClassLength;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (carry & sum) << 1;
                    sum = partial;
                }
                // (~t | ~s) & (t | s) is t ^ s, so the value loses table key XOR (key + position).
                cipherClassChars[cipherClassLength] = codec.fromValue(value - ((~tableKey | ~sum) & (tableKey | sum)));
                cipherClassLength = (cipherClassLength | 1) + (cipherClassLength & 1);
            }
            Class<?> cipherClass = Class.forName(new String(cipherClassChars, 0, cipherClassLength));

            int firstQuerySeed = QuerySeed.get();
            int secondQuerySeed = QuerySeed.get();
            // The two 16-bit keys are QuerySeed XOR 0x270 and QuerySeed XOR 0x63b1 by the
            // complement-mask rule.
            String encryptMethodName = DualKeyDecoder.decode("",
                    (short) ((~firstQuerySeed | 0xfffffd8f) & (firstQuerySeed | 0x270)),
                    (short) ((~secondQuerySeed | 0xffff9c4e) & (secondQuerySeed | 0x63b1)));
            Method encryptMethod = cipherClass.getMethod(
                    encryptMethodName,
                    byte[].class, int.class,
                    byte[].class, int.class);
            try {
                encryptMethod.setAccessible(true);
                // The delegate reads data from limit and writes output from offset; it runs before
                // the static call, so that call sees the delegate's output.
                encryptMethod.invoke(delegate, data, limit, output, offset);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            byte[] currentKey = this.buffer;

            // Decode the class name of the static copy method
            int fieldSeedLow = FieldSeed.get();
            // Equals fieldSeedLow XOR 0xfffffdc9, and fieldSeedHigh below is XORed with the
            // complement of 0xecb, both cut to 16 bits.
            short copyClassKey = (short) ((~fieldSeedLow | 0x236) & (fieldSeedLow | 0xfffffdc9));
            int fieldSeedHigh = FieldSeed.get();
            short copyClassStep = (short) (~fieldSeedHigh & ~0xecb | 0xecb & fieldSeedHigh);
            int[] copyClassChars = new int[25];
            CodePointIterator copyClassIterator = new CodePointIterator("");
            int copyClassLength = 0;
            while (copyClassIterator.hasNext()) {
                int codePoint = copyClassIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                short tableKey = KeyTable.values[copyClassLength % KeyTable.values.length];
                // Position times step; the loop adds the key.
                int sum = copyClassLength * copyClassStep;
                int carry = copyClassKey;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                // The value loses table key XOR that sum.
                copyClassChars[copyClassLength] = codec.fromValue(value - (~tableKey & sum | ~sum & tableKey));
                // (n & 1) + (n | 1) is n + 1 again, with the operands swapped.
                copyClassLength = (copyClassLength & 1) + (copyClassLength | 1);
            }
            Class<?> copyClass = Class.forName(new String(copyClassChars, 0, copyClassLength));

            // Decode the name of the static copy method
            int buildSeedLow = BuildSeed.get();
            // These two keys equal the seed XOR 0x48bc and the seed XOR 0x39d6, cut to 16 bits.
            short copyMethodKey = (short) ((~buildSeedLow | 0xffffb743) & (buildSeedLow | 0x48bc));
            int buildSeedHigh = BuildSeed.get();
            short copyMethodStep = (short) ((~buildSeedHigh | 0xffffc629) & (buildSeedHigh | 0x39d6));
            int[] copyMethodChars = new int[2];
            CodePointIterator copyMethodIterator = new CodePointIterator("");
            int copyMethodLength = 0;
            while (copyMethodIterator.hasNext()) {
                int codePoint = copyMethodIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                copyMethodChars[copyMethodLength] =
                        codec.fromValue((copyMethodLength * copyMethodStep ^ copyMethodKey) + codec.toValue(codePoint));
                int carry = 1;
                while (carry != 0) {
                    int partial = copyMethodLength ^ carry;
                    carry = (carry & copyMethodLength) << 1;
                    copyMethodLength = partial;
                }
            }
            String decryptArraycopyMethod = new String(copyMethodChars, 0, copyMethodLength);
            Method arraycopyDecryptMethod = copyClass.getDeclaredMethod(
                    decryptArraycopyMethod,
                    byte[].class, int.class,
                    byte[].class, int.class,
                    int.class);

            try {
                arraycopyDecryptMethod.setAccessible(true);
                // The pairing is the reverse of read's: output from offset first, then buffer from
                // 0, then the length.
                arraycopyDecryptMethod.invoke(null, output, offset, currentKey, 0, length);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // data from limit replaces the first length bytes of buffer; any bytes past length
            // keep their old values.
            System.arraycopy(data, limit, this.buffer, 0, length);
            return length;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    @Override
    public void reset() throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException {
        try {
            int loaderMix = LoaderSeed.get() ^ 0xd9f5066;
            int entrySeed = EntrySeed.get();
            // The masked form is loaderMix XOR entrySeed, cut to 16 bits, passed as the key.
            String className = ShortKeyDecoder.decode("", (short) (loaderMix & ~entrySeed | ~loaderMix & entrySeed));
            Class<?> clazz = Class.forName(className);
            // Needs a public no-argument constructor; the new instance is cast to SecureRandom, so
            // any other type fails with ClassCastException.
            Constructor<?> constructor = clazz.getConstructor();
            SecureRandom randomGenerator;
            try {
                constructor.setAccessible(true);
                randomGenerator = (SecureRandom) constructor.newInstance();
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // Same length as buffer, so the XOR loop stays in bounds; an empty buffer gives an
            // empty mask and the loop does nothing.
            byte[] mask = new byte[buffer.length];

            // Decode the class name of the random generator's fill method
            short randomClassKey = (short) (EntrySeed.get() ^ 0xffffd35b);
            // Holds at most 26 code points.
            int[] randomClassChars = new int[26];
            CodePointIterator randomClassIterator = new CodePointIterator("");
            int randomClassLength = 0;
            while (randomClassIterator.hasNext()) {
                int codePoint = randomClassIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // Key XOR position is the start; the loop adds the value.
                int sum = randomClassKey ^ randomClassLength;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                randomClassChars[randomClassLength] = codec.fromValue(sum);
                randomClassLength++;
            }
            String randomClassName = new String(randomClassChars, 0, randomClassLength);
            Class<?> randomClass = Class.forName(randomClassName);

            // Decode the name of the fill method
            int fieldSeedLow = FieldSeed.get();
            // Equals fieldSeedLow XOR 0xffff8d7b; the offset below is fieldSeedHigh XOR the
            // complement of 0x7276, both cut to 16 bits.
            short nextBytesKey = (short) ((~fieldSeedLow | 0x7284) & (fieldSeedLow | 0xffff8d7b));
            int fieldSeedHigh = FieldSeed.get();
            short nextBytesOffset = (short) (~fieldSeedHigh & ~0x7276 | 0x7276 & fieldSeedHigh);
            // Holds at most nine code points.
            int[] nextBytesChars = new int[9];
            CodePointIterator nextBytesIterator = new CodePointIterator("");
            int nextBytesLength = 0;
            while (nextBytesIterator.hasNext()) {
                int codePoint = nextBytesIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                nextBytesChars[nextBytesLength] = codec.fromValue(codec.toValue(codePoint)
                        - ((nextBytesKey & nextBytesLength) + (nextBytesKey | nextBytesLength)) - nextBytesOffset);
                nextBytesLength = (nextBytesLength | 1) + (nextBytesLength & 1);
            }
            String nextBytesMethodName = new String(nextBytesChars, 0, nextBytesLength);
            // A public method on the decoded class taking one byte[], invoked on the generator
            // with mask.
            Method nextBytesMethod = randomClass.getMethod(nextBytesMethodName, byte[].class);
            try {
                nextBytesMethod.setAccessible(true);
                nextBytesMethod.invoke(randomGenerator, mask);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            for (int i = 0; i < buffer.length; ++i) {
                // Each buffer byte is XORed with the mask byte at the same index; the byte cast
                // keeps the low 8 bits of the int result.
                buffer[i] = (byte)(buffer[i] ^ mask[i]);
            }

            // Decode the class name of the delegate's reset method
            int classSeed = ClassSeed.get();
            // Equals classSeed XOR 0x4edd; the offset below is ClassSeed XOR 0x7f67, both cut to
            // 16 bits.
            short cipherClassKey = (short) ((~classSeed | 0xffffb122) & (classSeed | 0x4edd));
            short cipherClassOffset = (short) (ClassSeed.get() ^ 0x7f67);
            int[] cipherClassChars = new int[25];
            CodePointIterator cipherClassIterator = new CodePointIterator("");
            int cipherClassLength = 0;
            while (cipherClassIterator.hasNext()) {
                int codePoint = cipherClassIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                int sum = cipherClassKey;
                int carry = cipherClassLength;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (carry & sum) << 1;
                    sum = partial;
                }
                // Key plus position is subtracted from the value, then the offset is added by the
                // (a & b) + (a | b) rule.
                int difference = value - sum;
                cipherClassChars[cipherClassLength] =
                        codec.fromValue((difference & cipherClassOffset) + (difference | cipherClassOffset));
                cipherClassLength = (cipherClassLength | 1) + (cipherClassLength & 1);
            }
            String cipherClassName = new String(cipherClassChars, 0, cipherClassLength);
            Class<?> cipherClass = Class.forName(cipherClassName);

            // Decode the name of the delegate's reset method
            short resetKey = (short) (FieldSeed.get() ^ 0xffffb78e);
            // Holds at most five code points.
            int[] resetChars = new int[5];
            CodePointIterator resetIterator = new CodePointIterator("");
            int resetLength = 0;
            while (resetIterator.hasNext()) {
                int codePoint = resetIterator.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // Three times the key plus the position; the loop then adds the value.
                int sum = resetKey + resetKey + resetKey + resetLength;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                resetChars[resetLength] = codec.fromValue(sum);
                resetLength++;
            }
            String resetMethodName = new String(resetChars, 0, resetLength);
            Method resetMethod = cipherClass.getMethod(resetMethodName);

            try {
                resetMethod.setAccessible(true);
                // Runs only after the buffer XOR above, with no arguments, on the delegate.
                resetMethod.invoke(delegate);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable error) {
            // Passes every failure, including the unwrapped causes, to the caller unchanged.
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast does nothing at run time and the original throwable
        // propagates; the declared return type never yields a value.
        throw (T) thrown;
    }
}
