/*
 * Encrypts and decrypts blocks of two words using a round-key array derived from a byte key. The
 * helpers it relies on, such as word readers and writers, rotations, the accepted key-length list
 * and the random source, are found at run time. Each step builds a class name and a method name
 * one character at a time from code points transformed by keys mixed from the ...Source values,
 * resolves them with Class.forName and getDeclaredMethod or getMethod, and calls them through
 * Method.invoke. The constructor passes the key to a byte[] method on this instance and keeps the
 * returned int[] as state, which expandKey builds after checking the key length against the list
 * that params supplies. encryptBlock walks state from first entry to last and decryptBlock from
 * last to first, both taking word width and rotation amounts from params. reset mixes random
 * values into state in place, so blocks processed after it use a schedule that no longer follows
 * from the key.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

/**
 * Block cipher working on two words per block. Class and method names are decoded at runtime
 * and resolved reflectively, so the private helpers below are only reached that way.
 */
public class WordCipher implements BlockCipher {

    /**
     * Supplies half (bytes per word), rounds, step, count and total, and, through a no-argument
     * method reached reflectively in expandKey, the accepted key lengths. The constructor,
     * expandKey, both rotations and both block methods all read it, so it must be set before any
     * of them runs.
     */
    private final ReflectiveInvoker2 params;
    /**
     * Round keys computed once in the constructor. encryptBlock applies them in index order and
     * decryptBlock in reverse order, so both must see the same array. The reference is final but
     * the entries are not: reset overwrites them.
     */
    private final int[] state;

    /**
     * params is assigned before the reflective call because the key method reads this.params, and
     * state is assigned only from its result. A Throwable thrown inside the invoked method reaches
     * the caller as itself, not wrapped.
     */
    public WordCipher(byte[] key, ReflectiveInvoker2 params) throws Throwable {
        this.params = params;
        int salt = SaltSource.value();
        // The two constants are bitwise complements, so this mask-and-or form equals salt ^
        // 0xfcfea2d9. The same pattern appears throughout, with the complement pair hiding a plain
        // xor.
        int saltMix = ~salt & 0xfcfea2d9 | 0x3015d26 & salt;
        int mask = MaskSource.value();
        int maskMix = (~mask | 0xd4025b36) & (0x2bfda4c9 | mask);
        int seed = SeedSource.value();
        // a & ~b | ~a & b is a ^ b, so classKey is the low 16 bits of saltMix ^ seed. The short
        // cast drops the upper half of the int.
        short classKey = (short) (saltMix & ~seed | ~saltMix & seed);
        int seed2 = SeedSource.value();
        short classBias = (short) (maskMix & ~seed2 | ~maskMix & seed2);
        // Holds one code point per output character, so a name longer than 25 characters would
        // throw ArrayIndexOutOfBoundsException. new String(int[], 0, length) turns the filled
        // prefix into the name.
        int[] className = new int[25];
        CodePointReader classReader = new CodePointReader("");
        int classLength = 0;
        // Each code point is mapped to a value by the CharCodec chosen for it, raised by classKey
        // plus its position, lowered by classBias, and mapped back to a code point.
        while (classReader.hasMore()) {
            int codePoint = classReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            int sum = classKey;
            int carry = classLength;
            // Adds carry to sum without the + operator. The xor keeps the bits without carries and
            // the shifted and holds the carries, repeating until none remain. For example, 5 + 3
            // gives 6 with carry 2, then 4 with carry 4, then 0 with carry 8, then 8.
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            className[classLength] = codec.fromValue(sum + value - classBias);
            // (n | 1) + (n & 1) equals n + 1, because a + b is always (a | b) + (a & b). For
            // example, n = 2 gives 3 + 0 and n = 3 gives 3 + 1.
            classLength = (classLength | 1) + (classLength & 1);
        }
        // Throws ClassNotFoundException if the built name matches no loadable class, which ends
        // construction before state is set.
        Class<?> ownerClass = Class.forName(new String(className, 0, classLength));
        // The lookup at 63 needs a method with exactly one byte[] parameter. The key array itself
        // is passed through, not a copy made here.
        Class[] parameterTypes = {byte[].class};
        Object[] arguments = {key};
        int nonceMix = NonceSource.value() ^ 0x98d7b9dd;
        int offset = OffsetSource.value();
        // nameKey is the low 16 bits of nonceMix ^ offset, written in the mask-and-or form of xor.
        short nameKey = (short) (nonceMix & ~offset | ~nonceMix & offset);
        // Room for only two characters. A longer method name would overflow this buffer.
        int[] methodName = new int[2];
        CodePointReader nameReader = new CodePointReader("");
        int nameLength = 0;
        while (nameReader.hasMore()) {
            int codePoint = nameReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            // (k & n) + (k | n) equals k + n, so each character is lowered by nameKey plus its
            // position. For example, with nameKey 3 the characters drop by 3, then 4.
            methodName[nameLength] = codec.fromValue(codec.toValue(codePoint) - ((nameKey & nameLength) + (nameKey | nameLength)));
            nameLength++;
        }
        // expands the key through expandKey
        Method expandMethod = ownerClass.getDeclaredMethod(new String(methodName, 0, nameLength), parameterTypes);
        Object result;
        try {
            // Needed because the target can be private. Without it invoke would throw
            // IllegalAccessException.
            expandMethod.setAccessible(true);
            // Invoked on this, so the method must be an instance method that this object can
            // receive. Otherwise invoke throws IllegalArgumentException.
            result = expandMethod.invoke(this, arguments);
        } catch (InvocationTargetException e) {
            // Rethrows the exception raised inside the called method rather than the reflection
            // wrapper. Every reflective call in the class handles it the same way.
            throw e.getCause();
        }
        // The invoked method must return an int[]. Anything else fails here with
        // ClassCastException.
        this.state = (int[]) result;
    }

    /**
     * The word width in bits is half * 8. With half 4, v 0x80000001 and distance 1, v << 1 is
     * 0x00000002 and v >>> 31 is 1, giving 0x00000003. With distance 0, Java masks the shift of 32
     * to 0, so the result is v.
     */
    private int rotateLeft(int v, int distance) {
        return (v << distance | (v >>> ((params.half * 8) - distance)));
    }

    /**
     * Returns a schedule of rounds + keyWords - 2 words when key.length is one of the sizes params
     * lists. Otherwise it throws IllegalArgumentException whose message contains that list. Key
     * words are read reflectively and mixed with two reflectively found (int, int) methods on this
     * instance.
     */
    private int[] expandKey(byte[] key) throws Throwable {
        // Shadows the field with the same object. The invoke at 129 uses this local.
        final ReflectiveInvoker2 params = this.params;
        int mask = MaskSource.value() ^ 0xd4025800;
        int mask2 = MaskSource.value();
        // (~a | ~b) & (b | a) is a ^ b, so classKey is the low 16 bits of mask ^ mask2.
        short classKey = (short) ((~mask | ~mask2) & (mask2 | mask));
        int[] className = new int[25];
        CodePointReader classReader = new CodePointReader("");
        int readNameLength = 0;
        int classLength = 0;
        // Ends when the reader has no more code points. one is reset to 1 on each pass because the
        // increment loop at 104 consumes it.
        while (true) {
            boolean more = classReader.hasMore();
            int one = 1;
            if (!more) {
                break;
            }
            int codePoint = classReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            // Each character is lowered by twice classKey plus its position, added through the
            // carry loop below.
            int sum = classKey + classKey;
            int carry = classLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            className[classLength] = codec.fromValue(value - sum);
            // Adds one to classLength by carry propagation. For example, 3 becomes 2 with carry 2,
            // then 0 with carry 4, then 4.
            while (one != 0) {
                int partial = classLength ^ one;
                one = (classLength & one) << 1;
                classLength = partial;
            }
        }
        Class<?> paramsClass = Class.forName(new String(className, 0, classLength));
        // Empty type and argument arrays make the lookup and the call target a method with no
        // parameters.
        Class[] noTypes = new Class[0];
        Object[] noArguments = new Object[0];
        int mask3 = MaskSource.value() ^ 0x2bfda751;
        int offset = OffsetSource.value();
        short nameKey = (short) ((~mask3 | ~offset) & (offset | mask3));
        int[] methodName = new int[2];
        CodePointReader nameReader = new CodePointReader("");
        int methodLength = 0;
        while (nameReader.hasMore()) {
            int codePoint = nameReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            methodName[methodLength] = codec.fromValue((~nameKey & methodLength | ~methodLength & nameKey) + codec.toValue(codePoint));
            methodLength = (methodLength & 1) + (methodLength | 1);
        }
        // Unlike the other lookups, getMethod sees only public methods but includes inherited
        // ones.
        Method sizesMethod = paramsClass.getMethod(new String(methodName, 0, methodLength), noTypes);
        Object result;
        try {
            sizesMethod.setAccessible(true);
            result = sizesMethod.invoke(params, noArguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Accepted key lengths in bytes, compared directly with key.length.
        int[] keySizes = (int[]) result;
        // The first matching size builds and returns the schedule, so duplicate entries change
        // nothing. An empty list skips straight to the exception below.
        for (int keySize : keySizes) {
            if (key.length == keySize) {
                int wordSize = this.params.half;
                // Integer division. With a 16-byte key and half 4 there are 4 words, and bytes
                // beyond a whole multiple of wordSize are never read as a word.
                int keyWords = key.length / wordSize;
                int roundCount = this.params.rounds;
                int add = keyWords;
                // Adds keyWords to rounds, and the loop at 146 adds -2. With rounds 10 and
                // keyWords 4 the schedule gets 10 + 4 - 2 = 12 entries.
                while (add != 0) {
                    int partial = roundCount ^ add;
                    add = (roundCount & add) << 1;
                    roundCount = partial;
                }
                int minusTwo = -2;
                while (minusTwo != 0) {
                    int partial = roundCount ^ minusTwo;
                    minusTwo = (roundCount & minusTwo) << 1;
                    roundCount = partial;
                }
                int[] schedule = new int[roundCount];
                // Computes keyWords - 1 by adding -1, so lastOffset is the byte offset of the
                // final key word. For a 16-byte key with 4-byte words this is 3 * 4 = 12.
                int lastWord = keyWords;
                int minusOne = -1;
                while (minusOne != 0) {
                    int partial = lastWord ^ minusOne;
                    minusOne = (minusOne & lastWord) << 1;
                    lastWord = partial;
                }
                int lastOffset = lastWord * wordSize;
                int salt = SaltSource.value();
                // readKey is the low 16 bits of salt ^ 0x58aa, and readBias is the low 16 bits of
                // a second SaltSource value xor 0x2765.
                short readKey = (short) (~salt & 0x58aa | ~0x58aa & salt);
                short readBias = (short) (SaltSource.value() ^ 0x2765);
                int[] readClassName = new int[25];
                CodePointReader readClassReader = new CodePointReader("");
                int readClassLength = 0;
                while (readClassReader.hasMore()) {
                    int codePoint = readClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Each character is lowered by readKey plus its position, and then by
                    // readBias.
                    readClassName[readClassLength] = codec.fromValue(codec.toValue(codePoint) - ((readKey & readClassLength) + (readKey | readClassLength)) - readBias);
                    int one = 1;
                    while (one != 0) {
                        int partial = readClassLength ^ one;
                        one = (one & readClassLength) << 1;
                        readClassLength = partial;
                    }
                }
                Class<?> readClass = Class.forName(new String(readClassName, 0, readClassLength));
                // The parameter list is (byte[], int, int), matching the arguments key, lastOffset
                // and wordSize. byteArrayType is kept for reuse in the word lookups below.
                Class[] readTypes = new Class[3];
                Class byteArrayType = readTypes[0] = byte[].class;
                readTypes[1] = int.class;
                readTypes[2] = int.class;
                Object[] readArguments = {key, lastOffset, wordSize};
                int offset2 = OffsetSource.value();
                short readNameKey = (short) (~offset2 & ~0x43f9 | 0x43f9 & offset2);
                int offset3 = OffsetSource.value();
                // 0x5c17 and 0xffffa3e8 are complements within the short range, so readNameBias is
                // the xor of offset3 and a constant in mask form.
                short readNameBias = (short) ((~offset3 | 0x5c17) & (offset3 | 0xffffa3e8));
                int[] readName = new int[2];
                CodePointReader readNameReader = new CodePointReader("");
                // readNameLength is the counter declared at the top of the method. It is 0 on the
                // first entry and is reset to 0 at 396 after each size that does not match.
                while (readNameReader.hasMore()) {
                    int codePoint = readNameReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int shifted = codec.toValue(codePoint) - (readNameKey + readNameLength);
                    // (s & b) + (s | b) equals s + b, so the shifted value is raised by
                    // readNameBias.
                    readName[readNameLength] = codec.fromValue((shifted & readNameBias) + (shifted | readNameBias));
                    readNameLength++;
                }
                Method readMethod = readClass.getDeclaredMethod(new String(readName, 0, readNameLength), readTypes);
                Object readResult;
                try {
                    readMethod.setAccessible(true);
                    // Called with a null receiver, so the read method must be static. An instance
                    // method would make invoke throw NullPointerException.
                    readResult = readMethod.invoke(null, readArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // The first round key is the last word of the key, unboxed from the Integer
                // result.
                schedule[0] = (Integer) readResult;
                // Has keyWords slots, but only the first keyWords - 1 are loaded below. The last
                // slot stays 0 until round 0 writes it, because round 0 targets index keyWords -
                // 1.
                int[] words = new int[keyWords];
                int wordIndex = 0;
                while (true) {
                    // limit is recomputed on each pass as keyWords - 1, so exactly keyWords - 1
                    // words are read.
                    int limit = keyWords;
                    int minus = -1;
                    while (minus != 0) {
                        int partial = limit ^ minus;
                        minus = (minus & limit) << 1;
                        limit = partial;
                    }
                    if (wordIndex >= limit) {
                        break;
                    }
                    // Key words are loaded in reverse: words[i] comes from key word keyWords - 2 -
                    // i. For 4 words of 4 bytes, indices 0, 1 and 2 read offsets 8, 4 and 0.
                    int wordOffset = (keyWords - wordIndex - 2) * wordSize;
                    int nonce = NonceSource.value();
                    short wordClassKey = (short) ((~nonce | 0xffffa14a) & (nonce | 0x5eb5));
                    int[] wordClassName = new int[25];
                    CodePointReader wordClassReader = new CodePointReader("");
                    int wordClassLength = 0;
                    while (wordClassReader.hasMore()) {
                        int codePoint = wordClassReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        // sum starts at twice wordClassKey. The carry loop adds wordClassKey once
                        // more, and the next loop adds the position, so each character is raised
                        // by 3 * key + position.
                        int sum = wordClassKey + wordClassKey;
                        int carry = wordClassKey;
                        while (carry != 0) {
                            int partial = sum ^ carry;
                            carry = (sum & carry) << 1;
                            sum = partial;
                        }
                        int one = 1;
                        int position = wordClassLength;
                        while (position != 0) {
                            int partial = sum ^ position;
                            position = (sum & position) << 1;
                            sum = partial;
                        }
                        wordClassName[wordClassLength] = codec.fromValue(sum + value);
                        while (one != 0) {
                            int partial = wordClassLength ^ one;
                            one = (one & wordClassLength) << 1;
                            wordClassLength = partial;
                        }
                    }
                    Class<?> wordClass = Class.forName(new String(wordClassName, 0, wordClassLength));
                    // Same (byte[], int, int) shape as the lookup at 178, with wordOffset in place
                    // of lastOffset.
                    Class[] wordTypes = {byteArrayType, int.class, int.class};
                    Object[] wordArguments = {key, wordOffset, wordSize};
                    short wordNameKey = (short) (ShiftSource.value() ^ 0x7ce2);
                    int[] wordName = new int[2];
                    CodePointReader wordNameReader = new CodePointReader("");
                    int wordNameLength = 0;
                    while (wordNameReader.hasMore()) {
                        int codePoint = wordNameReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        // Three times wordNameKey, then plus the position through the carry loop.
                        // The total is subtracted from each character.
                        int sum = wordNameKey + wordNameKey + wordNameKey;
                        int carry = wordNameLength;
                        while (carry != 0) {
                            int partial = sum ^ carry;
                            carry = (sum & carry) << 1;
                            sum = partial;
                        }
                        wordName[wordNameLength] = codec.fromValue(value - sum);
                        wordNameLength = (wordNameLength & 1) + (wordNameLength | 1);
                    }
                    Method wordMethod = wordClass.getDeclaredMethod(new String(wordName, 0, wordNameLength), wordTypes);
                    Object wordResult;
                    try {
                        wordMethod.setAccessible(true);
                        // Static call again. Its Integer result fills words[wordIndex].
                        wordResult = wordMethod.invoke(null, wordArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    words[wordIndex] = (Integer) wordResult;
                    wordIndex++;
                }
                // Round i reads schedule[i] and writes schedule[i + 1], running i from 0 to
                // roundCount - 2. So when it returns, every entry from 0 to roundCount - 1 has
                // been set.
                int round = 0;
                while (true) {
                    int decrement = -1;
                    // The only normal exit of expandKey. decrement is declared before this test
                    // only to be used by the loop at 288.
                    if (round >= roundCount - 1) {
                        return schedule;
                    }
                    // next is round + keyWords - 1, so target = next % keyWords. With keyWords 4,
                    // round 0 reads words[0] and writes words[3], round 1 reads words[1] and
                    // writes words[0], and round 2 reads words[2] and writes words[1].
                    int next = (round & keyWords) + (round | keyWords);
                    while (decrement != 0) {
                        int partial = next ^ decrement;
                        decrement = (next & decrement) << 1;
                        next = partial;
                    }
                    int target = next % keyWords;
                    // Read before words[target] is overwritten at 336. With keyWords 1 both index
                    // 0, and the old value is still what gets rotated.
                    int word = words[round % keyWords];
                    int step = this.params.step;
                    short rotateClassKey = (short) (OffsetSource.value() ^ 0xffff89be);
                    int[] rotateClassName = new int[25];
                    CodePointReader rotateClassReader = new CodePointReader("");
                    int rotateClassLength = 0;
                    while (rotateClassReader.hasMore()) {
                        int codePoint = rotateClassReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        // Each character is raised by twice rotateClassKey plus its position.
                        int sum = rotateClassKey + rotateClassKey;
                        int carry = rotateClassLength;
                        while (carry != 0) {
                            int partial = sum ^ carry;
                            carry = (sum & carry) << 1;
                            sum = partial;
                        }
                        rotateClassName[rotateClassLength] = codec.fromValue(sum + value);
                        rotateClassLength++;
                    }
                    Class<?> rotateClass = Class.forName(new String(rotateClassName, 0, rotateClassLength));
                    Class[] rotateTypes = {int.class, int.class};
                    // The arguments are the current word and step, and the call goes to an (int,
                    // int) method on this instance, the same shape as rotateLeft and rotateRight.
                    Object[] rotateArguments = {word, step};
                    short rotateNameKey = (short) (SaltSource.value() ^ 0x306);
                    int[] rotateName = new int[2];
                    CodePointReader rotateNameReader = new CodePointReader("");
                    int rotateNameLength = 0;
                    while (rotateNameReader.hasMore()) {
                        int codePoint = rotateNameReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // (a | b) & (~a | ~b) is a ^ b, so each character is lowered by
                        // rotateNameKey xor its position.
                        rotateName[rotateNameLength] = codec.fromValue(codec.toValue(codePoint) - ((rotateNameKey | rotateNameLength) & (~rotateNameKey | ~rotateNameLength)));
                        rotateNameLength = (rotateNameLength & 1) + (rotateNameLength | 1);
                    }
                    Method rotateMethod = rotateClass.getDeclaredMethod(new String(rotateName, 0, rotateNameLength), rotateTypes);
                    Object rotateResult;
                    try {
                        rotateMethod.setAccessible(true);
                        rotateResult = rotateMethod.invoke(this, rotateArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Int addition wraps modulo 2^32, which keeps the result within one 32-bit
                    // word.
                    int mixed = ((Integer) rotateResult).intValue() + schedule[round];
                    // Stores mixed ^ round. Xoring in the round counter makes rounds that start
                    // from equal words still produce different values.
                    words[target] = ~mixed & round | ~round & mixed;
                    // nextRound is round + 1, the schedule slot this pass fills at 387.
                    int nextRound = round;
                    int one = 1;
                    while (one != 0) {
                        int partial = nextRound ^ one;
                        one = (one & nextRound) << 1;
                        nextRound = partial;
                    }
                    // The round key just used and params.count are the arguments of the second
                    // rotation.
                    int current = schedule[round];
                    int count = this.params.count;
                    int secondSeed = OffsetSource.value();
                    short secondClassKey = (short) (~secondSeed & ~0x704a | 0x704a & secondSeed);
                    int[] secondClassName = new int[25];
                    CodePointReader secondClassReader = new CodePointReader("");
                    int secondClassLength = 0;
                    while (secondClassReader.hasMore()) {
                        int codePoint = secondClassReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        // Table entries are reused cyclically through the modulo, so names longer
                        // than KeyTable.values still get a key per character.
                        short tableKey = KeyTable.values[secondClassLength % KeyTable.values.length];
                        int sum = (secondClassKey & secondClassLength) + (secondClassKey | secondClassLength);
                        // Each character is lowered by (secondClassKey + position) ^ tableKey,
                        // with the addition written as (k & n) + (k | n).
                        secondClassName[secondClassLength] = codec.fromValue(value - (~sum & tableKey | ~tableKey & sum));
                        secondClassLength++;
                    }
                    Class<?> secondClass = Class.forName(new String(secondClassName, 0, secondClassLength));
                    Class[] secondTypes = {int.class, int.class};
                    Object[] secondArguments = {current, count};
                    int seed = SeedSource.value();
                    short secondNameKey = (short) (~seed & ~0x362a | 0x362a & seed);
                    short secondNameStep = (short) (SeedSource.value() ^ 0xffff9e3d);
                    int[] secondName = new int[2];
                    CodePointReader secondNameReader = new CodePointReader("");
                    int secondNameLength = 0;
                    while (secondNameReader.hasMore()) {
                        int codePoint = secondNameReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        int scaled = secondNameLength * secondNameStep;
                        // Each character is lowered by secondNameKey xor position *
                        // secondNameStep.
                        secondName[secondNameLength] = codec.fromValue(value - (~secondNameKey & scaled | ~scaled & secondNameKey));
                        secondNameLength++;
                    }
                    Method secondMethod = secondClass.getDeclaredMethod(new String(secondName, 0, secondNameLength), secondTypes);
                    Object secondResult;
                    try {
                        secondMethod.setAccessible(true);
                        // Invoked on this with (current, count), again an (int, int) instance
                        // method.
                        secondResult = secondMethod.invoke(this, secondArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    int rotated = (Integer) secondResult;
                    int targetWord = words[target];
                    // schedule[round + 1] = rotated ^ words[target], using the word written at 336
                    // in this same pass. So the two updates must keep this order.
                    schedule[nextRound] = ~rotated & targetWord | ~targetWord & rotated;
                    int increment = 1;
                    // round += 1 by carry propagation. Together with the test at 284, this bounds
                    // the loop.
                    while (increment != 0) {
                        int partial = round ^ increment;
                        increment = (round & increment) << 1;
                        round = partial;
                    }
                }
            }
            // Reached only when this size does not match key.length, because a match always
            // returns at 285. The reset gives the next size a fresh counter.
            readNameLength = 0;
        }
        // Reached only when no listed size equals key.length, including when the list is empty.
        StringBuilder builder = new StringBuilder();
        short prefixKey = (short) (NonceSource.value() ^ 0x4aff);
        short prefixStep = (short) (NonceSource.value() ^ 0x1d69);
        int[] prefix = new int[19];
        CodePointReader prefixReader = new CodePointReader("");
        int prefixLength = 0;
        while (prefixReader.hasMore()) {
            int codePoint = prefixReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            short tableKey = KeyTable.values[prefixLength % KeyTable.values.length];
            int scaled = prefixLength * prefixStep;
            int sum = (scaled & prefixKey) + (scaled | prefixKey);
            // Each character is lowered by (position * prefixStep + prefixKey) ^ tableKey.
            prefix[prefixLength] = codec.fromValue(value - (~tableKey & sum | ~sum & tableKey));
            // Adds one through the (n | 1) + (n & 1) identity.
            prefixLength = (prefixLength | 1) + (prefixLength & 1);
        }
        // The sizes are rendered by Arrays.toString, so a list of 16 and 24 appears as "[16, 24]"
        // between the prefix and the suffix.
        StringBuilder withSizes = builder.append(new String(prefix, 0, prefixLength)).append(Arrays.toString(keySizes));
        int mask4 = MaskSource.value();
        short suffixKey = (short) (~mask4 & 0x255e | ~0x255e & mask4);
        int mask5 = MaskSource.value();
        short suffixStep = (short) (~mask5 & 0x1c9c | ~0x1c9c & mask5);
        int[] suffix = new int[12];
        CodePointReader suffixReader = new CodePointReader("");
        int suffixLength = 0;
        while (suffixReader.hasMore()) {
            int codePoint = suffixReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            int scaled = suffixLength * suffixStep;
            // sum is position * suffixStep xor suffixKey. The carry loop then adds the code value
            // to it.
            int sum = (~scaled | ~suffixKey) & (scaled | suffixKey);
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            suffix[suffixLength] = codec.fromValue(sum);
            suffixLength = (suffixLength & 1) + (suffixLength | 1);
        }
        String message = withSizes.append(new String(suffix, 0, suffixLength)).toString();
        // IllegalArgumentException is unchecked, so it leaves through the constructor's throws
        // Throwable like any other failure.
        throw new IllegalArgumentException(message);
    }

    /**
     * With half 4, v 3 and distance 1, v >>> 1 is 1 and v << 31 is 0x80000000, giving 0x80000001.
     * Distance 0 returns v, because the shift of 32 is masked to 0.
     */
    private int rotateRight(int v, int distance) {
        return (v >>> distance | (v << ((params.half * 8) - distance)));
    }

    /**
     * Returns params.total unchanged. The block methods themselves report half * 2 bytes
     * processed, so the two values agree only if params keeps total equal to twice half.
     */
    @Override
    public int getBlockSize() {
        return this.params.total;
    }

    /**
     * Reads a left and a right word from in at inOff, runs one round per state entry, and writes
     * the words to out at outOff. The whole body is wrapped, so any Throwable leaves through
     * rethrow$ as itself, checked or not, despite the narrower throws clause.
     */
    @Override
    public int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        try {
            int wordSize = this.params.half;
            int mask = MaskSource.value();
            // readClassKey is the low 16 bits of mask ^ 0x18f5.
            short readClassKey = (short) (~mask & 0x18f5 | ~0x18f5 & mask);
            int[] readClassName = new int[25];
            CodePointReader readClassReader = new CodePointReader("");
            int rightNameLength = 0;
            int readClassLength = 0;
            while (readClassReader.hasMore()) {
                int codePoint = readClassReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                int sum = readClassKey + readClassKey + readClassLength;
                // sum is twice readClassKey plus the position, and (s & v) + (v | s) adds it to
                // the code value.
                readClassName[readClassLength] = codec.fromValue((sum & value) + (value | sum));
                readClassLength = (readClassLength | 1) + (readClassLength & 1);
            }
            Class<?> readClass = Class.forName(new String(readClassName, 0, readClassLength));
            // The array length and the slot index at 472 are mixed from SaltSource and ShiftSource
            // with constants. getDeclaredMethod compares the whole array with a parameter list, so
            // they must describe the three-parameter read method exactly.
            Class[] readTypes = new Class[SaltSource.value() ^ 0x3016130];
            Class byteArrayType = byte[].class;
            readTypes[0] = byteArrayType;
            readTypes[1] = int.class;
            readTypes[ShiftSource.value() ^ 0x5e34450d] = int.class;
            int mask2 = MaskSource.value();
            // Sized the same way from MaskSource, and it must hold exactly the three arguments set
            // below.
            Object[] readArguments = new Object[~mask2 & 0xd4024737 | 0x2bfdb8c8 & mask2];
            // The read method gets the input array, the block start and the word width, and
            // returns the first word.
            readArguments[0] = in;
            readArguments[1] = inOff;
            readArguments[2] = wordSize;
            int bias = BiasSource.value();
            short readNameKey = (short) ((~bias | 0x6f2f) & (bias | 0xffff90d0));
            int[] readName = new int[2];
            CodePointReader readNameReader = new CodePointReader("");
            int readNameLength = 0;
            while (readNameReader.hasMore()) {
                int codePoint = readNameReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Each character is lowered by readNameKey xor its position.
                readName[readNameLength] = codec.fromValue(codec.toValue(codePoint) - (~readNameKey & readNameLength | ~readNameLength & readNameKey));
                readNameLength = (readNameLength & 1) + (readNameLength | 1);
            }
            Method readMethod = readClass.getDeclaredMethod(new String(readName, 0, readNameLength), readTypes);
            Object readResult;
            try {
                readMethod.setAccessible(true);
                // Static call, as with every reader and writer in this class.
                readResult = readMethod.invoke(null, readArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int left = (Integer) readResult;
            // (a & b) + (a | b) equals a + b, so rightOffset is inOff + wordSize. For example,
            // inOff 16 with 4-byte words gives 20.
            int rightOffset = (inOff & wordSize) + (inOff | wordSize);
            int seed = SeedSource.value();
            short rightClassKey = (short) ((~seed | 0x2ffe) & (seed | 0xffffd001));
            int[] rightClassName = new int[25];
            CodePointReader rightClassReader = new CodePointReader("");
            int rightClassLength = 0;
            while (rightClassReader.hasMore()) {
                int codePoint = rightClassReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                short tableKey = KeyTable.values[rightClassLength % KeyTable.values.length];
                int sum = rightClassKey;
                int carry = rightClassLength;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                // (~s | ~t) & (t | s) is s ^ t, so each character is lowered by (rightClassKey +
                // position) ^ tableKey.
                rightClassName[rightClassLength] = codec.fromValue(value - ((~sum | ~tableKey) & (tableKey | sum)));
                rightClassLength++;
            }
            Class<?> rightClass = Class.forName(new String(rightClassName, 0, rightClassLength));
            Class[] rightTypes = {byteArrayType, int.class, int.class};
            Object[] rightArguments = {in, rightOffset, wordSize};
            int salt = SaltSource.value();
            short rightNameKey = (short) ((~salt | 0xffff935d) & (salt | 0x6ca2));
            int salt2 = SaltSource.value();
            short rightNameStep = (short) ((~salt2 | 0xffffb186) & (salt2 | 0x4e79));
            int[] rightName = new int[2];
            CodePointReader rightNameReader = new CodePointReader("");
            while (rightNameReader.hasMore()) {
                int codePoint = rightNameReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                int scaled = rightNameLength * rightNameStep;
                // Each character is lowered by position * rightNameStep xor rightNameKey.
                rightName[rightNameLength] = codec.fromValue(value - ((scaled | rightNameKey) & (~scaled | ~rightNameKey)));
                int one = 1;
                while (one != 0) {
                    int partial = rightNameLength ^ one;
                    one = (one & rightNameLength) << 1;
                    rightNameLength = partial;
                }
            }
            Method rightMethod = rightClass.getDeclaredMethod(new String(rightName, 0, rightNameLength), rightTypes);
            Object rightResult;
            try {
                rightMethod.setAccessible(true);
                rightResult = rightMethod.invoke(null, rightArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int right = (Integer) rightResult;
            // Reads the field once. Each loop pass takes one entry as the round key, so the round
            // count equals state.length.
            int[] state = this.state;
            int length = state.length;
            // Steps index by one through the (n & 1) + (n | 1) identity. An empty state skips the
            // loop and the input words are written back unchanged.
            for (int index = 0; index < length; index = (index & 1) + (index | 1)) {
                int roundKey = state[index];
                int step = this.params.step;
                short rotateClassKey = (short) (NonceSource.value() ^ 0x10e8);
                short rotateClassStep = (short) (NonceSource.value() ^ 0x26c4);
                int[] rotateClassName = new int[25];
                CodePointReader rotateClassReader = new CodePointReader("");
                int rotateClassLength = 0;
                while (rotateClassReader.hasMore()) {
                    int codePoint = rotateClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    short tableKey = KeyTable.values[rotateClassLength % KeyTable.values.length];
                    // scaled becomes position * rotateClassStep + rotateClassKey, and each
                    // character is lowered by that xor tableKey.
                    int scaled = rotateClassLength * rotateClassStep;
                    int carry = rotateClassKey;
                    while (carry != 0) {
                        int partial = scaled ^ carry;
                        carry = (scaled & carry) << 1;
                        scaled = partial;
                    }
                    rotateClassName[rotateClassLength] = codec.fromValue(value - (tableKey ^ scaled));
                    rotateClassLength++;
                }
                Class<?> rotateClass = Class.forName(new String(rotateClassName, 0, rotateClassLength));
                Class[] rotateTypes = {int.class, int.class};
                // First half of a round: right and step are passed to an (int, int) method on this
                // instance.
                Object[] rotateArguments = {right, step};
                short rotateNameKey = (short) (BiasSource.value() ^ 0xffffd8b4);
                short rotateNameStep = (short) (BiasSource.value() ^ 0xffff92d1);
                int[] rotateName = new int[2];
                CodePointReader rotateNameReader = new CodePointReader("");
                int rotateNameLength = 0;
                while (rotateNameReader.hasMore()) {
                    int codePoint = rotateNameReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    int scaled = rotateNameLength * rotateNameStep;
                    // Each character is raised by rotateNameKey xor position * rotateNameStep.
                    rotateName[rotateNameLength] = codec.fromValue((~rotateNameKey & scaled | ~scaled & rotateNameKey) + value);
                    rotateNameLength++;
                }
                Method rotateMethod = rotateClass.getDeclaredMethod(new String(rotateName, 0, rotateNameLength), rotateTypes);
                Object rotateResult;
                try {
                    rotateMethod.setAccessible(true);
                    rotateResult = rotateMethod.invoke(this, rotateArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                int rotated = (Integer) rotateResult;
                // added is rotated + left by the (a & b) + (a | b) identity, and right becomes
                // added ^ roundKey through the or-and form of xor. For example, rotated 5, left 3
                // and roundKey 1 give added 8 and right 9.
                int added = (rotated & left) + (rotated | left);
                right = (added | roundKey) & (~added | ~roundKey);
                int count = this.params.count;
                int nonce = NonceSource.value();
                int nonce2 = NonceSource.value();
                // The class name comes from StringDecoder.decode with two keys mixed from
                // NonceSource values and constants.
                Class<?> secondClass = Class.forName(StringDecoder.decode("",
                        (short) ((~nonce | 0xffffb055) & (nonce | 0x4faa)), (short) ((~nonce2 | 0xffffbcf9) & (nonce2 | 0x4306))));
                Class[] secondTypes = {int.class, int.class};
                // Second half of a round: left and count go to another (int, int) method on this
                // instance.
                Object[] secondArguments = {left, count};
                short secondNameKey = (short) (BiasSource.value() ^ 0xffffac22);
                int[] secondName = new int[2];
                CodePointReader secondNameReader = new CodePointReader("");
                int secondNameLength = 0;
                while (secondNameReader.hasMore()) {
                    int codePoint = secondNameReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    short tableKey = KeyTable.values[secondNameLength % KeyTable.values.length];
                    int carry = secondNameKey;
                    int doubled = carry;
                    while (carry != 0) {
                        int partial = doubled ^ carry;
                        carry = (doubled & carry) << 1;
                        doubled = partial;
                    }
                    // Because + binds tighter than ^, mixed is tableKey ^ (2 * secondNameKey +
                    // position). The following carry loop adds the code value.
                    int mixed = tableKey ^ (doubled & secondNameLength) + (doubled | secondNameLength);
                    while (value != 0) {
                        int partial = mixed ^ value;
                        value = (value & mixed) << 1;
                        mixed = partial;
                    }
                    secondName[secondNameLength] = codec.fromValue(mixed);
                    secondNameLength++;
                }
                Method secondMethod = secondClass.getDeclaredMethod(new String(secondName, 0, secondNameLength), secondTypes);
                Object secondResult;
                try {
                    secondMethod.setAccessible(true);
                    secondResult = secondMethod.invoke(this, secondArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Uses the right computed at 601 in this round, so the right update must come
                // before this line.
                left = ((Integer) secondResult).intValue() ^ right;
            }
            int shift = ShiftSource.value();
            short writeClassKey = (short) (~shift & 0x299d | ~0x299d & shift);
            int shift2 = ShiftSource.value();
            short writeClassBias = (short) ((~shift2 | 0xffffa9f3) & (shift2 | 0x560c));
            int[] writeClassName = new int[25];
            CodePointReader writeClassReader = new CodePointReader("");
            int writeClassLength = 0;
            while (writeClassReader.hasMore()) {
                int codePoint = writeClassReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // sum is writeClassKey + position + code value, and the next line adds
                // writeClassBias through the (s & b) + (s | b) identity.
                int sum = (writeClassKey & writeClassLength) + (writeClassKey | writeClassLength) + codec.toValue(codePoint);
                writeClassName[writeClassLength] = codec.fromValue((sum & writeClassBias) + (sum | writeClassBias));
                int one = 1;
                while (one != 0) {
                    int partial = writeClassLength ^ one;
                    one = (writeClassLength & one) << 1;
                    writeClassLength = partial;
                }
            }
            Class<?> writeClass = Class.forName(new String(writeClassName, 0, writeClassLength));
            // The writer takes (int, byte[], int, int): the word, the output array, the offset and
            // the width. It is called statically.
            Class[] writeTypes = {int.class, byteArrayType, int.class, int.class};
            Object[] writeArguments = {left, out, outOff, wordSize};
            int salt3 = SaltSource.value();
            short writeNameKey = (short) (~salt3 & 0xd41 | ~0xd41 & salt3);
            int[] writeName = new int[2];
            CodePointReader writeNameReader = new CodePointReader("");
            int writeNameLength = 0;
            while (writeNameReader.hasMore()) {
                int codePoint = writeNameReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                int sum = (writeNameKey & writeNameLength) + (writeNameKey | writeNameLength);
                writeName[writeNameLength] = codec.fromValue((sum & value) + (value | sum));
                writeNameLength++;
            }
            Method writeMethod = writeClass.getDeclaredMethod(new String(writeName, 0, writeNameLength), writeTypes);
            try {
                writeMethod.setAccessible(true);
                writeMethod.invoke(null, writeArguments);
                // Advances the outOff parameter by wordSize after the left word is written, so the
                // right word at 697 lands right after it.
                int carry = wordSize;
                while (carry != 0) {
                    int partial = outOff ^ carry;
                    carry = (outOff & carry) << 1;
                    outOff = partial;
                }
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int shift3 = ShiftSource.value();
            int shift4 = ShiftSource.value();
            // The class name comes from TextDecoder.decode with two keys mixed from ShiftSource
            // values.
            Class<?> secondWriteClass = Class.forName(TextDecoder.decode("",
                    (short) (~shift3 & 0x7f64 | ~0x7f64 & shift3), (short) (~shift4 & 0x45c7 | ~0x45c7 & shift4)));
            Class[] secondWriteTypes = {int.class, byteArrayType, int.class, int.class};
            Object[] secondWriteArguments = {right, out, outOff, wordSize};
            int seed2 = SeedSource.value();
            short secondWriteNameKey = (short) (~seed2 & ~0x6799 | 0x6799 & seed2);
            int[] secondWriteName = new int[2];
            CodePointReader secondWriteNameReader = new CodePointReader("");
            int secondWriteNameLength = 0;
            while (secondWriteNameReader.hasMore()) {
                int codePoint = secondWriteNameReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Each character is lowered by secondWriteNameKey plus its position.
                secondWriteName[secondWriteNameLength] = codec.fromValue(codec.toValue(codePoint) - (secondWriteNameKey + secondWriteNameLength));
                secondWriteNameLength++;
            }
            Method secondWriteMethod = secondWriteClass.getDeclaredMethod(new String(secondWriteName, 0, secondWriteNameLength), secondWriteTypes);
            try {
                secondWriteMethod.setAccessible(true);
                secondWriteMethod.invoke(null, secondWriteArguments);
                // Bytes written per block. With 4-byte words this is 8.
                return wordSize * 2;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable undeclared$) {
            // rethrow$ never returns. The throw keyword only lets the compiler treat this branch
            // as ending the method.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Undoes encryptBlock: it reads the two words the same way, applies the state entries from
     * last to first, and writes left then right to out. The result matches only if the
     * reflectively found helpers invert the rotations encryptBlock uses. Failures leave through
     * rethrow$ unchanged.
     */
    @Override
    public int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        try {
            int wordSize = this.params.half;
            int bias = BiasSource.value() ^ 0xd9f0b97;
            int salt = SaltSource.value() ^ 0xfcfe85c3;
            int bias2 = BiasSource.value();
            // readClassKey is bias ^ bias2 in the (~a | ~b) & (b | a) form, and readClassStep is
            // salt ^ bias3.
            short readClassKey = (short) ((~bias | ~bias2) & (bias2 | bias));
            int bias3 = BiasSource.value();
            short readClassStep = (short) (salt & ~bias3 | ~salt & bias3);
            int[] readClassName = new int[25];
            CodePointReader readClassReader = new CodePointReader("");
            int readClassLength = 0;
            while (readClassReader.hasMore()) {
                int codePoint = readClassReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                short tableKey = KeyTable.values[readClassLength % KeyTable.values.length];
                int carry = readClassKey;
                int doubled = carry;
                while (carry != 0) {
                    int partial = doubled ^ carry;
                    carry = (carry & doubled) << 1;
                    doubled = partial;
                }
                int scaled = readClassLength * readClassStep;
                int sum = (doubled & scaled) + (scaled | doubled);
                // sum is 2 * readClassKey + position * readClassStep. Each character is raised by
                // sum xor tableKey.
                readClassName[readClassLength] = codec.fromValue((~sum & tableKey | ~tableKey & sum) + value);
                readClassLength++;
            }
            Class<?> readClass = Class.forName(new String(readClassName, 0, readClassLength));
            int seed = SeedSource.value();
            // As in encryptBlock, the array length, the slot index at 759, the argument count at
            // 761 and the slot at 765 are mixed from source values and constants. They must match
            // the three-parameter read method.
            Class[] readTypes = new Class[~seed & 0xaa20dd50 | 0x55df22af & seed];
            Class byteArrayType = byte[].class;
            readTypes[0] = byteArrayType;
            readTypes[1] = int.class;
            int nonce = NonceSource.value();
            readTypes[(~nonce | 0x98d7ce1d) & (0x672831e2 | nonce)] = int.class;
            int pad = PadSource.value();
            Object[] readArguments = new Object[(~pad | 0x15158ccb) & (0xeaea7334 | pad)];
            readArguments[0] = in;
            readArguments[1] = inOff;
            int pad2 = PadSource.value();
            readArguments[(~pad2 | 0x15158cca) & (0xeaea7335 | pad2)] = wordSize;
            int mask = MaskSource.value() ^ 0x2bfdf21a;
            int seed2 = SeedSource.value();
            short readNameKey = (short) ((~mask | ~seed2) & (seed2 | mask));
            int[] readName = new int[2];
            CodePointReader readNameReader = new CodePointReader("");
            int readNameLength = 0;
            while (readNameReader.hasMore()) {
                int codePoint = readNameReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                short tableKey = KeyTable.values[readNameLength % KeyTable.values.length];
                int sum = readNameKey + readNameKey;
                int carry = readNameLength;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                int mixed = sum & ~tableKey | ~sum & tableKey;
                // mixed is (2 * readNameKey + position) ^ tableKey, and it is added to the code
                // value.
                readName[readNameLength] = codec.fromValue((mixed & value) + (mixed | value));
                readNameLength = (readNameLength & 1) + (readNameLength | 1);
            }
            Method readMethod = readClass.getDeclaredMethod(new String(readName, 0, readNameLength), readTypes);
            Object readResult;
            try {
                readMethod.setAccessible(true);
                readResult = readMethod.invoke(null, readArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int left = (Integer) readResult;
            // Plain addition here, equal to the identity form used in encryptBlock.
            int rightOffset = inOff + wordSize;
            short rightClassKey = (short) (NonceSource.value() ^ 0x2ab8);
            int nonce2 = NonceSource.value();
            short rightClassBias = (short) ((~nonce2 | 0xffffda05) & (nonce2 | 0x25fa));
            int[] rightClassName = new int[25];
            CodePointReader rightClassReader = new CodePointReader("");
            int rightClassLength = 0;
            while (rightClassReader.hasMore()) {
                int codePoint = rightClassReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                int sum = (rightClassKey & rightClassLength) + (rightClassKey | rightClassLength);
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                // Each character is raised by rightClassKey + position, then by rightClassBias.
                rightClassName[rightClassLength] = codec.fromValue(sum + rightClassBias);
                rightClassLength++;
            }
            Class<?> rightClass = Class.forName(new String(rightClassName, 0, rightClassLength));
            Class[] rightTypes = {byteArrayType, int.class, int.class};
            Object[] rightArguments = {in, rightOffset, wordSize};
            int bias4 = BiasSource.value();
            short rightNameKey = (short) ((~bias4 | 0x682c) & (bias4 | 0xffff97d3));
            int[] rightName = new int[2];
            CodePointReader rightNameReader = new CodePointReader("");
            int rightNameLength = 0;
            while (rightNameReader.hasMore()) {
                int codePoint = rightNameReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                int sum = rightNameKey + rightNameLength;
                // Each character is raised by rightNameKey plus its position.
                rightName[rightNameLength] = codec.fromValue((sum & value) + (sum | value));
                rightNameLength = (rightNameLength | 1) + (rightNameLength & 1);
            }
            Method rightMethod = rightClass.getDeclaredMethod(new String(rightName, 0, rightNameLength), rightTypes);
            Object rightResult;
            try {
                rightMethod.setAccessible(true);
                rightResult = rightMethod.invoke(null, rightArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int right = (Integer) rightResult;
            // index becomes state.length - 1, the last round key. An empty state gives -1, so the
            // loop is skipped and the words pass through unchanged.
            int index = state.length;
            int decrement = -1;
            while (decrement != 0) {
                int partial = index ^ decrement;
                decrement = (index & decrement) << 1;
                index = partial;
            }
            while (index >= 0) {
                // Each encryption round ends with left = rotated left ^ right, so xoring the two
                // current words recovers the rotated left, which goes with count to the resolved
                // method.
                int mixed = left ^ right;
                int count = this.params.count;
                int shift = ShiftSource.value();
                short rotateClassKey = (short) (~shift & 0x5a6a | ~0x5a6a & shift);
                int shift2 = ShiftSource.value();
                short rotateClassBias = (short) (~shift2 & 0x3281 | ~0x3281 & shift2);
                int[] rotateClassName = new int[25];
                CodePointReader rotateClassReader = new CodePointReader("");
                int rotateClassLength = 0;
                while (rotateClassReader.hasMore()) {
                    int codePoint = rotateClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    int sum = rotateClassKey;
                    int carry = rotateClassLength;
                    while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (sum & carry) << 1;
                        sum = partial;
                    }
                    // Each character is raised by rotateClassKey + position and then lowered by
                    // rotateClassBias.
                    rotateClassName[rotateClassLength] = codec.fromValue((sum & value) + (sum | value) - rotateClassBias);
                    int one = 1;
                    while (one != 0) {
                        int partial = rotateClassLength ^ one;
                        one = (one & rotateClassLength) << 1;
                        rotateClassLength = partial;
                    }
                }
                Class<?> rotateClass = Class.forName(new String(rotateClassName, 0, rotateClassLength));
                Class[] rotateTypes = {int.class, int.class};
                Object[] rotateArguments = {mixed, count};
                int offset = OffsetSource.value();
                short rotateNameKey = (short) ((~offset | 0x4b17) & (offset | 0xffffb4e8));
                int[] rotateName = new int[2];
                CodePointReader rotateNameReader = new CodePointReader("");
                int rotateNameLength = 0;
                while (rotateNameReader.hasMore()) {
                    int codePoint = rotateNameReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    int sum = rotateNameKey;
                    int carry = rotateNameLength;
                    while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (sum & carry) << 1;
                        sum = partial;
                    }
                    // Each character is lowered by rotateNameKey plus its position.
                    rotateName[rotateNameLength] = codec.fromValue(value - sum);
                    rotateNameLength = (rotateNameLength | 1) + (rotateNameLength & 1);
                }
                Method rotateMethod = rotateClass.getDeclaredMethod(new String(rotateName, 0, rotateNameLength), rotateTypes);
                Object rotateResult;
                try {
                    rotateMethod.setAccessible(true);
                    rotateResult = rotateMethod.invoke(this, rotateArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                left = (Integer) rotateResult;
                // The xor removes the round key and the subtraction removes the left word that
                // encryption added. Continuing the example at 600: roundKey 1, right 9 and left 3
                // give (1 ^ 9) - 3 = 5, the rotated right from encryption.
                int difference = (state[index] ^ right) - left;
                int step = this.params.step;
                // The class name comes from NameDecoder.decode with one key mixed from SaltSource.
                Class<?> secondClass = Class.forName(NameDecoder.decode("",
                        (short) (SaltSource.value() ^ 0x23ff)));
                Class[] secondTypes = {int.class, int.class};
                // The recovered rotated right and step go to the second method, and its result
                // becomes the previous round's right.
                Object[] secondArguments = {difference, step};
                int seed3 = SeedSource.value();
                short secondNameKey = (short) (~seed3 & ~0x5bef | 0x5bef & seed3);
                int[] secondName = new int[2];
                CodePointReader secondNameReader = new CodePointReader("");
                int secondNameLength = 0;
                while (secondNameReader.hasMore()) {
                    int codePoint = secondNameReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    int sum = secondNameKey ^ secondNameLength;
                    int result;
                    // Adds value to sum by carry propagation. result holds the finished sum when
                    // no carry remains.
                    while (true) {
                        result = sum;
                        if (value == 0) {
                            break;
                        }
                        sum = result ^ value;
                        value = (result & value) << 1;
                    }
                    secondName[secondNameLength] = codec.fromValue(result);
                    secondNameLength++;
                }
                Method secondMethod = secondClass.getDeclaredMethod(new String(secondName, 0, secondNameLength), secondTypes);
                Object secondResult;
                try {
                    secondMethod.setAccessible(true);
                    secondResult = secondMethod.invoke(this, secondArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                right = (Integer) secondResult;
                // index -= 1 by adding -1. The loop stops after index 0 has been used.
                int minusOne = -1;
                while (minusOne != 0) {
                    int partial = index ^ minusOne;
                    minusOne = (minusOne & index) << 1;
                    index = partial;
                }
            }
            int offset2 = OffsetSource.value();
            short writeClassKey = (short) (~offset2 & ~0x1137 | 0x1137 & offset2);
            short writeClassBias = (short) (OffsetSource.value() ^ 0xffff8fbf);
            int[] writeClassName = new int[25];
            CodePointReader writeClassReader = new CodePointReader("");
            int writeClassLength = 0;
            while (writeClassReader.hasMore()) {
                int codePoint = writeClassReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Each character is lowered by writeClassKey + position and by writeClassBias.
                writeClassName[writeClassLength] = codec.fromValue(codec.toValue(codePoint) - ((writeClassKey & writeClassLength) + (writeClassKey | writeClassLength)) - writeClassBias);
                writeClassLength = (writeClassLength | 1) + (writeClassLength & 1);
            }
            Class<?> writeClass = Class.forName(new String(writeClassName, 0, writeClassLength));
            Class[] writeTypes = {int.class, byteArrayType, int.class, int.class};
            // left goes to outOff, and right goes wordSize bytes later at 994.
            Object[] writeArguments = {left, out, outOff, wordSize};
            short writeNameKey = (short) (OffsetSource.value() ^ 0xffffd460);
            int offset3 = OffsetSource.value();
            short writeNameBias = (short) (~offset3 & ~0x47e5 | 0x47e5 & offset3);
            int[] writeName = new int[2];
            CodePointReader writeNameReader = new CodePointReader("");
            int writeNameLength = 0;
            while (writeNameReader.hasMore()) {
                int codePoint = writeNameReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Lowers each code value by writeNameKey + position, then adds writeNameBias
                // through the carry loop.
                int sum = codec.toValue(codePoint) - ((writeNameKey & writeNameLength) + (writeNameKey | writeNameLength));
                int carry = writeNameBias;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                writeName[writeNameLength] = codec.fromValue(sum);
                writeNameLength++;
            }
            Method writeMethod = writeClass.getDeclaredMethod(new String(writeName, 0, writeNameLength), writeTypes);
            try {
                writeMethod.setAccessible(true);
                writeMethod.invoke(null, writeArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // secondOffset is outOff + wordSize by the (a & b) + (a | b) identity. Unlike
            // encryptBlock, outOff itself is left unchanged.
            int secondOffset = (outOff & wordSize) + (outOff | wordSize);
            short secondWriteClassKey = (short) (MaskSource.value() ^ 0x2f8b);
            int[] secondWriteClassName = new int[25];
            CodePointReader secondWriteClassReader = new CodePointReader("");
            int secondWriteClassLength = 0;
            while (secondWriteClassReader.hasMore()) {
                int codePoint = secondWriteClassReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // 3 * secondWriteClassKey plus the position, then plus the code value, all through
                // carry loops.
                int sum = secondWriteClassKey + secondWriteClassKey + secondWriteClassKey;
                int carry = secondWriteClassLength;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                secondWriteClassName[secondWriteClassLength] = codec.fromValue(sum);
                secondWriteClassLength++;
            }
            Class<?> secondWriteClass = Class.forName(new String(secondWriteClassName, 0, secondWriteClassLength));
            Class[] secondWriteTypes = {int.class, byteArrayType, int.class, int.class};
            Object[] secondWriteArguments = {right, out, secondOffset, wordSize};
            short secondWriteNameKey = (short) (NonceSource.value() ^ 0x711f);
            int[] secondWriteName = new int[2];
            CodePointReader secondWriteNameReader = new CodePointReader("");
            int secondWriteNameLength = 0;
            while (secondWriteNameReader.hasMore()) {
                int codePoint = secondWriteNameReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                int doubled = secondWriteNameKey + secondWriteNameKey;
                int tripled = (doubled & secondWriteNameKey) + (doubled | secondWriteNameKey);
                // tripled is 3 * secondWriteNameKey, and each character is lowered by tripled plus
                // its position.
                secondWriteName[secondWriteNameLength] = codec.fromValue(value - ((tripled & secondWriteNameLength) + (tripled | secondWriteNameLength)));
                secondWriteNameLength = (secondWriteNameLength | 1) + (secondWriteNameLength & 1);
            }
            Method secondWriteMethod = secondWriteClass.getDeclaredMethod(new String(secondWriteName, 0, secondWriteNameLength), secondWriteTypes);
            try {
                secondWriteMethod.setAccessible(true);
                secondWriteMethod.invoke(null, secondWriteArguments);
                // Same count as encryptBlock: two words of half bytes each.
                return wordSize * 2;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Resolves a class by name, creates it through its public no-argument constructor, and xors
     * each state entry with one nextInt value from it. State is changed in place with no way back,
     * so blocks processed afterwards use values not derived from the key.
     */
    @Override
    public void reset()
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        try {
            int seed = SeedSource.value();
            // The constants are complements, so this is (seed ^ 0xaa20f140) ^ the NonceSource
            // value, truncated to 16 bits.
            short classKey = (short) ((~seed & 0xaa20f140 | 0x55df0ebf & seed) ^ NonceSource.value());
            // Room for 26 characters, one more than the other class-name buffers.
            int[] className = new int[26];
            CodePointReader classReader = new CodePointReader("");
            int index = 0;
            int classLength = 0;
            while (true) {
                boolean more = classReader.hasMore();
                int one = 1;
                if (!more) {
                    break;
                }
                int codePoint = classReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // Each character is lowered by twice classKey plus its position.
                int sum = classKey + classKey;
                int carry = classLength;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                className[classLength] = codec.fromValue(value - sum);
                while (one != 0) {
                    int partial = classLength ^ one;
                    one = (classLength & one) << 1;
                    classLength = partial;
                }
            }
            Class<?> randomClass = Class.forName(new String(className, 0, classLength));
            Class[] noTypes = new Class[0];
            Object[] noArguments = new Object[0];
            // getConstructor finds only a public constructor. An empty type array selects the
            // no-argument one.
            Constructor<?> constructor = randomClass.getConstructor(noTypes);
            Object instance;
            try {
                constructor.setAccessible(true);
                instance = constructor.newInstance(noArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The instance must be a SecureRandom, or a ClassCastException follows. It is then
            // used only through the Random interface.
            Random random = (SecureRandom) instance;
            while (true) {
                int[] state = this.state;
                // index starts at 0 from its declaration, so every entry is changed exactly once.
                if (index >= state.length) {
                    return;
                }
                state[index] ^= random.nextInt();
                // Adds one through the (n & 1) + (n | 1) identity.
                index = (index & 1) + (index | 1);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * T is inferred as RuntimeException at the call sites. The cast to T is erased at run time, so
     * the original Throwable, checked or not, is thrown as it is, and no value is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns a0 exactly as given. The two short arguments do not affect the result.
     */
    public static String decode(String a0, short a1, short a2) {
        return a0;
    }


}
