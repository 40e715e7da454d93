/*
 * When the class is initialized, the static block builds a class name and a field name from
 * encoded text, then stores a newly created Object in that static field through reflection. Each
 * name is assembled one character at a time from the codec value, the running position and
 * seed-derived keys. Any failure in the lookup or the assignment is swallowed, so class
 * initialization completes either way. sentinel is a static final constant fixed at null.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Field;

public abstract class FieldInjector {
    protected static final Object sentinel = null;
    static {
        Object obj = new Object();
        int maskSeed = MaskSeed.getU32();
        // 0x0d9f6f6f is ~0xf2609090, so the first part is maskSeed ^ 0xf2609090; because & binds
        // tighter than ^, the result is then XORed with a fresh Seed value.
        short classKey = (short) ((~maskSeed | 0xd9f6f6f) & (0xf2609090 | maskSeed) ^ Seed.getU32());
        int seed = Seed.getU32();
        // (~s & M) | (~M & s) is s XOR M, so classOffset = seed ^ 0x668.
        short classOffset = (short) (~seed & 0x668 | ~0x668 & seed);
        int[] classChars = new int[25];
        CharReader classReader = new CharReader("");
        int classLength = 0;
        // decode the class name
        while (classReader.hasNext()) {
            int ch = classReader.next();
            CharCodec codec = CharCodec.forChar(ch);
            int value = codec.valueOf(ch);
            int sum = classKey;
            int carry = classLength;
            // carry-based addition: sum = classKey + classLength + value
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            // (a & b) + (a | b) equals a + b: a = 5 and b = 3 give 1 + 7 = 8. The character is
            // therefore key + position + value + offset, and the name can hold at most 25
            // characters.
            classChars[classLength] = codec.charOf((sum & classOffset) + (sum | classOffset));
            classLength = (classLength | 1) + (classLength & 1);
        }
        String className = new String(classChars, 0, classLength);
        short fieldKey = (short) (AlphabetPicker.getU32() ^ 0xffffd3b9);
        int[] fieldChars = new int[2];
        CharReader fieldReader = new CharReader("");
        int fieldLength = 0;
        // decode the field name
        while (fieldReader.hasNext()) {
            int ch = fieldReader.next();
            CharCodec codec = CharCodec.forChar(ch);
            int value = codec.valueOf(ch);
            // shifted = fieldKey + fieldLength, and the same identity on the next line adds the
            // codec value; the field name can hold at most 2 characters.
            int shifted = (fieldKey & fieldLength) + (fieldKey | fieldLength);
            fieldChars[fieldLength] = codec.charOf((shifted & value) + (value | shifted));
            fieldLength = (fieldLength | 1) + (fieldLength & 1);
        }
        String fieldName = new String(fieldChars, 0, fieldLength);
        // The null receiver means the target must be a static field; setAccessible allows a
        // private one. Missing classes, missing fields and access errors all end in the empty
        // catch.
        try {
            Class<?> clz = Class.forName(className);
            Field field = clz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, obj);
        } catch (Throwable t) {
        }
    }
}
