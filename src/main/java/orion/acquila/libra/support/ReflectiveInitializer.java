/*
 * When the class is first initialized, its static initializer builds a class name and a field name
 * from keyed character streams, then stores a fresh Object into that static field by reflection.
 * Every failure in lookup, access or assignment is swallowed, so initialization of this class
 * never fails on that account.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Field;

public abstract class ReflectiveInitializer {
    protected static final Object placeholder = null;

    static {
        Object placeholderBase = new Object();
        int classSeed = SeedStream.nextInt3();
        int classMask = ~classSeed & 0x30107ad | 0xfcfef852 & classSeed;
        int keySeed = SeededRandom.getSeedInt();
        int offsetSeed = SeedProvider.nextInt();
        short offset = (short) (classMask & ~offsetSeed | ~classMask & offsetSeed);
        short key = (short) ((~keySeed & 0xd4023be1 | 0x2bfdc41e & keySeed) ^ SeedProvider.nextInt());
        int[] decoded = new int[25];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // Each char is shifted by the offset, the key and its own position; decoded holds at
            // most 25 chars.
            decoded[length] = codec.increment(codec.decrement(ch) + offset + length + key);
            length++;
        }
        String targetClassName = new String(decoded, 0, length);

        int fieldSeed = StringDecryptor.getSeedInt();
        int fieldMask = ~fieldSeed & 0x5e3466d0 | 0xa1cb992f & fieldSeed;
        int fieldKey = StringDecryptor.getSeedInt();
        String fieldName = StringDecodingProvider.decodeString(
                "", (short) ((~fieldMask | ~fieldKey) & (fieldKey | fieldMask)));

        try {
            Field targetField = Class.forName(targetClassName).getDeclaredField(fieldName);
            targetField.setAccessible(true);
            // The null receiver means the field must be static; a final or missing field throws,
            // and the catch below absorbs it.
            targetField.set(null, placeholderBase);
        } catch (Throwable ignored) {
        }
    }
}
