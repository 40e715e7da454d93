/*
 * Fills a small set of int fields and an int array by having the constructor reflectively call a
 * method on the new instance itself. A selector picks one of three argument sets. For each, the
 * constructor builds a class name and a method name character by character from encoded sources.
 * It mixes each character with keys derived from the seed accessors, then resolves the method with
 * a fixed five-slot parameter list and invokes it with matching arguments. Any other selector
 * decodes a message the same way and throws IllegalArgumentException instead. getExtras later
 * hands out a copy of the array part.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectiveInvoker2 {
    /**
     * Variable-length tail stored by configure and read back only through getExtras.
     */
    private int[] extras;
    public int halfPrimary;
    public int secondary;
    public int quaternary;
    public int tertiary;
    public int primary;

    /**
     * Every branch either returns after one successful reflective call or throws. A failed class
     * lookup, method lookup or access check propagates as-is, since the constructor declares
     * Throwable.
     */
    public ReflectiveInvoker2(int switchVal) throws Throwable {
        // Used as the int[] parameter type, which sits in its own slot in every branch's
        // signature.
        Class intArrayType = int[].class;
        switch (switchVal) {
            case 1: {
                int[] extraValues = {8};
                // The four scalar arguments are seed accessor results combined with fixed
                // constants, so their values are fixed only once those seeds are.
                int arg0 = OffsetSeed.value() ^ 0x3016137;
                int mixSeed = MixSeed.value();
                int arg1 = (~mixSeed | 0xd9f10b6) & (0xf260ef49 | mixSeed);
                int arg2 = SeedTable.value() ^ 0xd4024733;
                int arg3 = CipherSeed.value() ^ 0xaa20dd51;
                int stepSeed = StepSeed.value();
                int offsetSeed = OffsetSeed.value();
                // The pattern (~s & K) | (~K & s) is s XOR K, and the short cast keeps only the
                // low 16 bits.
                short nameKey = (short) (~offsetSeed & 0x6819 | ~0x6819 & offsetSeed);
                // Also an XOR mix, narrowed to 16 bits; it scales with the character index below
                // to vary the key per position.
                short nameStep = (short) ((~stepSeed & 0x67284a5c | 0x98d7b5a3 & stepSeed) ^ OffsetSeed.value());
                // Decode the name of the class that declares the target method
                int[] classNameChars = new int[25];
                EncodedString classNameSource = new EncodedString("");
                int classNameLength = 0;
                while (classNameSource.hasNext()) {
                    int code = classNameSource.next();
                    CharTransform transform = CharTransform.of(code);
                    // Because * binds tighter than ^, the amount subtracted is (index * nameStep)
                    // ^ nameKey. With index 2, step 3 and key 1 that is 6 ^ 1 = 7.
                    classNameChars[classNameLength] = transform.encode(transform.decode(code) - (classNameLength * nameStep ^ nameKey));
                    classNameLength++;
                }
                // Throws ClassNotFoundException when the decoded text names no loadable class.
                Class<?> clazz = Class.forName(new String(classNameChars, 0, classNameLength));
                // Slots 0, 1 and 4 are fixed here; the other two indices come from seed
                // expressions and must land on the remaining slots for the signature to be
                // complete.
                Class[] parameterTypes = new Class[5];
                parameterTypes[0] = int.class;
                parameterTypes[1] = int.class;
                parameterTypes[CipherSeed.value() ^ 0xaa20dd51] = int.class;
                int offsetSeed2 = OffsetSeed.value();
                parameterTypes[(~offsetSeed2 | 0xfcfe9ecf) & (0x3016130 | offsetSeed2)] = int.class;
                parameterTypes[4] = intArrayType;
                // Each argument must sit at the same index as its type in parameterTypes, or
                // invoke rejects the call with IllegalArgumentException.
                Object[] arguments = new Object[5];
                arguments[0] = arg0;
                arguments[1] = arg1;
                arguments[StepSeed.value() ^ 0x672831e2] = arg2;
                arguments[MixSeed.value() ^ 0xf260ef5e] = arg3;
                arguments[4] = extraValues;
                int mixSeed2 = MixSeed.value();
                int keyMask = ~mixSeed2 & 0xd9f4d62 | 0xf260b29d & mixSeed2;
                int shiftSeed = ShiftSeed.value();
                // (~a | ~b) & (b | a) is a XOR b, narrowed to 16 bits.
                short methodKey = (short) ((~keyMask | ~shiftSeed) & (shiftSeed | keyMask));
                int shiftSeed2 = ShiftSeed.value();
                short methodStep = (short) ((~shiftSeed2 | 0x6fca) & (shiftSeed2 | 0xffff9035));
                // Decode the name of the target method
                int[] methodNameChars = new int[2];
                EncodedString methodNameSource = new EncodedString("");
                int methodNameLength = 0;
                while (methodNameSource.hasNext()) {
                    int code = methodNameSource.next();
                    CharTransform transform = CharTransform.of(code);
                    int decoded = transform.decode(code);
                    // The key table is cycled by index modulo its length; with a three-entry
                    // table, position 4 reuses entry 1.
                    short tableKey = KeyTable.values[methodNameLength % KeyTable.values.length];
                    int mask = methodNameLength * methodStep + methodKey;
                    // The mixed term is another XOR form, so the subtracted value is tableKey ^
                    // (index * methodStep + methodKey).
                    methodNameChars[methodNameLength] = transform.encode(decoded - ((~tableKey | ~mask) & (tableKey | mask)));
                    methodNameLength++;
                }
                // getDeclaredMethod only searches methods declared directly on that class, and
                // requires an exact parameter-type match.
                Method method = clazz.getDeclaredMethod(new String(methodNameChars, 0, methodNameLength), parameterTypes);
                try {
                    // Needed so a non-public target, such as the private configure, can be called.
                    method.setAccessible(true);
                    // The receiver is this, so the call fills the fields of the object under
                    // construction.
                    method.invoke(this, arguments);
                    return;
                } catch (InvocationTargetException ite) {
                    // Rethrows the target's own exception, so callers see the real failure rather
                    // than the reflection wrapper.
                    throw ite.getCause();
                }
            }

            case 2: {
                // Unlike branch 1, the two middle scalar arguments are the constants 8 and 3,
                // stored at seed-derived slots further down.
                int[] extraValues = {9, 12};
                int arg0 = ModulusSeed.value() ^ 0xeaea7331;
                int arg1 = ModulusSeed.value() ^ 0xeaea7322;
                int shiftSeed = ShiftSeed.value();
                // (~s & ~K) | (K & s) is the complement of s XOR K, narrowed to 16 bits.
                short nameKey = (short) (~shiftSeed & ~0x6cc3 | 0x6cc3 & shiftSeed);
                // Decode the name of the class that declares the target method
                int[] classNameChars = new int[25];
                EncodedString classNameSource = new EncodedString("");
                int classNameLength = 0;
                while (classNameSource.hasNext()) {
                    int code = classNameSource.next();
                    CharTransform transform = CharTransform.of(code);
                    // The mixed term equals nameKey XOR index; with key 5 and index 3 the
                    // subtracted value is 6.
                    classNameChars[classNameLength] = transform.encode(transform.decode(code) - ((nameKey | classNameLength) & (~classNameLength | ~nameKey)));
                    classNameLength++;
                }
                Class<?> clazz = Class.forName(new String(classNameChars, 0, classNameLength));
                Class[] parameterTypes = new Class[5];
                parameterTypes[0] = int.class;
                parameterTypes[1] = int.class;
                int indexSeed = IndexSeed.value();
                parameterTypes[~indexSeed & 0x5e34450d | 0xa1cbbaf2 & indexSeed] = int.class;
                int offsetSeed = OffsetSeed.value();
                parameterTypes[~offsetSeed & 0x3016130 | 0xfcfe9ecf & offsetSeed] = int.class;
                int tableSeed = SeedTable.value();
                // Here even the int[] slot's index is seed-derived.
                parameterTypes[(~tableSeed | 0x2bfdb8cf) & (0xd4024730 | tableSeed)] = intArrayType;
                int offsetSeed2 = OffsetSeed.value();
                // The length comes from a seed expression; the stores below throw
                // ArrayIndexOutOfBoundsException unless it covers every index they use.
                Object[] arguments = new Object[~offsetSeed2 & 0x3016136 | 0xfcfe9ec9 & offsetSeed2];
                arguments[0] = arg0;
                arguments[1] = arg1;
                arguments[ShiftSeed.value() ^ 0x749adbce] = 8;
                arguments[ShiftSeed.value() ^ 0x749adbcf] = 3;
                arguments[MixSeed.value() ^ 0xf260ef59] = extraValues;
                int shiftSeed2 = ShiftSeed.value();
                // The constant pair is K and ~K within 16 bits, so this is the complement of
                // shiftSeed XOR K.
                short methodKey = (short) ((~shiftSeed2 | 0x6e8a) & (shiftSeed2 | 0xffff9175));
                // Decode the name of the target method
                int[] methodNameChars = new int[2];
                EncodedString methodNameSource = new EncodedString("");
                int methodNameLength = 0;
                while (methodNameSource.hasNext()) {
                    int code = methodNameSource.next();
                    CharTransform transform = CharTransform.of(code);
                    int decoded = transform.decode(code);
                    short tableKey = KeyTable.values[methodNameLength % KeyTable.values.length];
                    // The mask grows by one per character, rather than by a scaled step as in
                    // branch 1.
                    int mask = methodKey + methodNameLength;
                    // (~t & m) | (~m & t) is t XOR m.
                    methodNameChars[methodNameLength] = transform.encode(decoded - (~tableKey & mask | ~mask & tableKey));
                    methodNameLength++;
                }
                Method method = clazz.getDeclaredMethod(new String(methodNameChars, 0, methodNameLength), parameterTypes);
                try {
                    method.setAccessible(true);
                    method.invoke(this, arguments);
                    return;
                } catch (InvocationTargetException ite) {
                    throw ite.getCause();
                }
            }

            case 3: {
                // This branch fixes argument 1 at 25 and draws the other scalars from seed
                // expressions.
                int[] extraValues = {12, 16};
                int cipherSeed = CipherSeed.value();
                int arg0 = ~cipherSeed & 0xaa20dd5b | 0x55df22a4 & cipherSeed;
                int arg2 = MixSeed.value() ^ 0xf260ef55;
                int shiftSeed = ShiftSeed.value();
                int arg3 = (~shiftSeed | 0x8b652430) & (0x749adbcf | shiftSeed);
                int keyMask = SeedTable.value() ^ 0x2bfdde1a;
                int cipherSeed2 = CipherSeed.value();
                short nameKey = (short) ((cipherSeed2 | keyMask) & (~keyMask | ~cipherSeed2));
                // Decode the name of the class that declares the target method
                int[] classNameChars = new int[25];
                EncodedString classNameSource = new EncodedString("");
                int classNameLength = 0;
                while (classNameSource.hasNext()) {
                    int code = classNameSource.next();
                    CharTransform transform = CharTransform.of(code);
                    int decoded = transform.decode(code);
                    // Each carry loop performs a bitwise addition. This one adds nameKey to
                    // itself, and the next adds it once more, so keySum ends at 3 * nameKey.
                    int keyCarry = nameKey;
                    int keySum = keyCarry;
                    while (keyCarry != 0) {
                        int partial = keySum ^ keyCarry;
                        keyCarry = (keySum & keyCarry) << 1;
                        keySum = partial;
                    }
                    int extraCarry = nameKey;
                    while (extraCarry != 0) {
                        int partial = keySum ^ extraCarry;
                        extraCarry = (keySum & extraCarry) << 1;
                        keySum = partial;
                    }
                    // Since (a & b) + (a | b) equals a + b, this subtracts 3 * nameKey + index;
                    // key 5 at index 2 subtracts 17.
                    classNameChars[classNameLength] = transform.encode(decoded - ((keySum & classNameLength) + (keySum | classNameLength)));
                    // Carry-based increment: the loop leaves classNameLength one larger.
                    int increment = 1;
                    while (increment != 0) {
                        int partial = classNameLength ^ increment;
                        increment = (classNameLength & increment) << 1;
                        classNameLength = partial;
                    }
                }
                Class<?> clazz = Class.forName(new String(classNameChars, 0, classNameLength));
                Class[] parameterTypes = new Class[5];
                parameterTypes[0] = int.class;
                parameterTypes[1] = int.class;
                parameterTypes[ShiftSeed.value() ^ 0x749adbce] = int.class;
                parameterTypes[SeedTable.value() ^ 0xd4024737] = int.class;
                int shiftSeed2 = ShiftSeed.value();
                parameterTypes[(~shiftSeed2 | 0x8b652437) & (0x749adbc8 | shiftSeed2)] = intArrayType;
                int modulusSeed = ModulusSeed.value();
                // The length is again seed-derived and must reach index 4 for the store of
                // extraValues.
                Object[] arguments = new Object[(~modulusSeed | 0x15158ccd) & (0xeaea7332 | modulusSeed)];
                arguments[0] = arg0;
                arguments[1] = 25;
                arguments[ModulusSeed.value() ^ 0xeaea7335] = arg2;
                arguments[3] = arg3;
                arguments[4] = extraValues;
                int modulusMask = ModulusSeed.value() ^ 0x151591dd;
                int mixSeed = MixSeed.value();
                short methodKey = (short) (modulusMask & ~mixSeed | ~modulusMask & mixSeed);
                // Decode the name of the target method
                int[] methodNameChars = new int[2];
                EncodedString methodNameSource = new EncodedString("");
                int methodNameLength = 0;
                while (methodNameSource.hasNext()) {
                    int code = methodNameSource.next();
                    CharTransform transform = CharTransform.of(code);
                    int decoded = transform.decode(code);
                    // These two loops leave keySum at 2 * methodKey + index.
                    int keyCarry = methodKey;
                    int keySum = keyCarry;
                    while (keyCarry != 0) {
                        int partial = keySum ^ keyCarry;
                        keyCarry = (keyCarry & keySum) << 1;
                        keySum = partial;
                    }
                    int indexCarry = methodNameLength;
                    while (indexCarry != 0) {
                        int partial = keySum ^ indexCarry;
                        indexCarry = (indexCarry & keySum) << 1;
                        keySum = partial;
                    }
                    // This branch adds instead of subtracting: decoded + keySum, so key 4 at index
                    // 1 adds 9.
                    methodNameChars[methodNameLength] = transform.encode((keySum & decoded) + (decoded | keySum));
                    // (x | 1) + (x & 1) equals x + 1: 2 gives 3 + 0 = 3, and 3 gives 3 + 1 = 4.
                    methodNameLength = (methodNameLength | 1) + (methodNameLength & 1);
                }
                Method method = clazz.getDeclaredMethod(new String(methodNameChars, 0, methodNameLength), parameterTypes);
                try {
                    method.setAccessible(true);
                    method.invoke(this, arguments);
                    return;
                } catch (InvocationTargetException ite) {
                    throw ite.getCause();
                }
            }

            // Any selector other than 1, 2 or 3 ends here, and construction fails without any
            // field being set.
            default: {
                int tableSeed = SeedTable.value();
                short messageKey = (short) (~tableSeed & 0x749d | ~0x749d & tableSeed);
                // Decode the exception message
                int[] messageChars = new int[12];
                EncodedString messageSource = new EncodedString("");
                int messageLength = 0;
                while (messageSource.hasNext()) {
                    int code = messageSource.next();
                    CharTransform transform = CharTransform.of(code);
                    int decoded = transform.decode(code);
                    // The two loops triple messageKey, and the index is added below.
                    int keyCarry = messageKey;
                    int keySum = keyCarry;
                    while (keyCarry != 0) {
                        int partial = keySum ^ keyCarry;
                        keyCarry = (keyCarry & keySum) << 1;
                        keySum = partial;
                    }
                    int extraCarry = messageKey;
                    while (extraCarry != 0) {
                        int partial = keySum ^ extraCarry;
                        extraCarry = (extraCarry & keySum) << 1;
                        keySum = partial;
                    }
                    int mask = keySum + messageLength;
                    // Adds 3 * messageKey + index to each decoded character, using the same (a &
                    // b) + (a | b) sum identity.
                    messageChars[messageLength] = transform.encode((mask & decoded) + (decoded | mask));
                    messageLength++;
                }
                String message = new String(messageChars, 0, messageLength);
                throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * halfPrimary uses integer division, which truncates toward zero: 7 gives 3 and -7 gives -3.
     */
    private void configure(int i, int i2, int i3, int i4, int... iArr) {
        this.primary = i;
        this.halfPrimary = i / 2;
        this.secondary = i2;
        this.tertiary = i3;
        this.quaternary = i4;
        // Keeps the varargs array reference as passed, without copying it.
        this.extras = iArr;
    }

    /**
     * Returns a copy, so callers cannot change the stored array. It throws NullPointerException if
     * extras was never set.
     */
    public int[] getExtras() {
        return Arrays.copyOf(this.extras, this.extras.length);
    }

    public int count;
    public int half;
    public int rounds;
    public int step;
    public int total;


}
