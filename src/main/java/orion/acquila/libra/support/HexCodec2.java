/*
 * Converts between raw bytes and hexadecimal text. The digit table is filled once in the static
 * initializer from a string decoded with a seed-derived key. toHex indexes that table by each
 * byte's high and low nibble, producing two output bytes per input byte. fromHex walks the string
 * two characters at a time, resolves each character's digit value through a reflectively loaded
 * static method taking a char, and packs each pair into one byte. hexDigitValue maps a single
 * character to 0–15 or -1.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class HexCodec2 {
    /**
     * Digit bytes indexed by nibble value, so toHex needs at least sixteen entries; the table is
     * only read after class initialization.
     */
    private static final byte[] HEX_DIGITS;

    static {
        int seed1 = MersenneRandom.nextInt();
        // The two masks are bitwise complements, so this selection equals seed1 XOR the first
        // mask.
        int key = ~seed1 & 0x98d78fe7 | 0x67287018 & seed1;
        int seed2 = SeedSource.randomInt();
        // The short key is key XOR seed2, truncated to 16 bits; the decoded text is stored as
        // UTF-8 bytes.
        HEX_DIGITS = ReflectiveRunner2.decodeString("", (short) (key & ~seed2 | ~key & seed2))
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns a digit's value for decimal digits and for either letter case, else -1; the bounds
     * for the decimal and lowercase ranges are computed from seed values rather than written as
     * literals.
     */
    private static int hexDigitValue(char c) {
        int seed1 = MersenneRandom.nextInt();
        if (((~seed1 | 0x98d7ce2f) & (0x672831d0 | seed1)) <= c) {
            int seed2 = SeedGenerator.getSeedInt();
            if (c <= (~seed2 & 0x749adbf5 | 0x8b65240a & seed2)) {
                // Decimal branch: the value is the offset from '0', so '7' gives 7.
                return c - '0';
            }
        }
        if ('A' <= c && c <= 'F') {
            // Uppercase letters map to 10–15; for example 'C' is two past 'A' and gives 12.
            return c - 'A' + 10;
        }
        if ((SeedStream.nextInt3() ^ 0x3016152) <= c) {
            int seed3 = SeedSource.randomInt();
            if (c <= (~seed3 & 0xaa20dd35 | 0x55df22ca & seed3)) {
                return c - 'a' + 10;
            }
        }
        // Any character outside the three ranges yields -1 instead of throwing.
        return -1;
    }

    /**
     * The output is twice the input length and holds digit bytes, not chars; an empty input
     * returns an empty array.
     */
    public static byte[] toHex(byte[] data) {
        byte[] out = new byte[data.length * 2];
        for (int j = 0; j < data.length; j++) {
            // Since -1 - x equals ~x, this is data[j] & 0xff, which turns a signed byte into
            // 0–255; byte -1 becomes 255 and indexes the table with 15 and 15.
            int value = -1 - (-1 - data[j] | 0xffffff00);
            out[j * 2] = HEX_DIGITS[value >>> 4];
            // The index equals 2j + 1 because 2j is even, and the table index here is value & 0xf,
            // the low nibble.
            out[(j * 2 & 1) + (j * 2 | 1)] = HEX_DIGITS[-1 - (-1 - value | 0xfffffff0)];
        }
        return out;
    }

    /**
     * Expects an even-length string and returns length / 2 bytes; with an odd length the
     * low-character read runs past the end and throws StringIndexOutOfBoundsException.
     */
    public static byte[] fromHex(String hex) throws Throwable {
        int length = hex.length();
        byte[] out = new byte[length / 2];
        int i = 0;
        while (i < length) {
            char highChar = hex.charAt(i);
            // Each pass rebuilds the class and method names from keys derived from fresh seed
            // values, so the lookup is repeated for every character pair.
            short classKey1 = (short) (SeededRandom.getSeedInt() ^ 0x7ab9);
            int seed1 = SeededRandom.getSeedInt();
            short classKey2 = (short) ((~seed1 | 0xffffb6e0) & (seed1 | 0x491f));
            int[] classChars = new int[25];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                int code = classCursor.next();
                CodeMapper mapper = CodeMapper.of(code);
                int value = mapper.decode(code);
                // Each decoded code point is shifted by both keys and by its position before
                // re-encoding; at most 25 characters fit in the buffer.
                classChars[classLength] = mapper.encode(value - (classKey1 + classLength) - classKey2);
                classLength++;
            }
            Class<?> hexDigit = Class.forName(new String(classChars, 0, classLength));
            Class<?>[] hexDigit_paramTypes = {char.class};
            Object[] hexDigit_args = {highChar};
            int seed2 = SeedGenerator.getSeedInt();
            short nameKey1 = (short) ((~seed2 | 0x6c70) & (seed2 | 0xffff938f));
            int seed3 = SeedGenerator.getSeedInt();
            short nameKey2 = (short) (~seed3 & ~0x6ebe | 0x6ebe & seed3);
            int[] nameChars = new int[2];
            CharCursor nameCursor = new CharCursor("");
            int nameLength = 0;
            while (nameCursor.hasNext()) {
                int code = nameCursor.next();
                CodeMapper mapper = CodeMapper.of(code);
                int value = mapper.decode(code);
                nameChars[nameLength] = mapper.encode(value - (nameKey1 + nameLength) + nameKey2);
                nameLength++;
            }
            // The lookup uses getDeclaredMethod with a single char parameter, so the target may be
            // private; the setAccessible call below allows it to be invoked.
            Method hexDigit_method = hexDigit.getDeclaredMethod(new String(nameChars, 0, nameLength), hexDigit_paramTypes);
            int high = -1;
            try {
                hexDigit_method.setAccessible(true);
                // The method is invoked with a null receiver, so it must be static; its Integer
                // result is unboxed as the high digit.
                high = ((Integer) hexDigit_method.invoke(null, hexDigit_args)).intValue();
            } catch (InvocationTargetException e) {
                // Rethrows the method's own exception instead of the reflective wrapper, which is
                // why fromHex declares Throwable.
                throw e.getCause();
            }
            // i is always even here, so the index equals i + 1, the pair's second character.
            char lowChar = hex.charAt((i & 1) + (i | 1));
            int seed4 = ScrambledRandom.nextInt2();
            // The low digit's class name comes from a separate decoder with its own key; the rest
            // of the lookup mirrors the high-digit path.
            Class<?> hexDigit2 = Class.forName(SecureProfileSaver.decodeText("", (short) ((~seed4 | 0x46ce) & (seed4 | 0xffffb931))));
            Class<?>[] hexDigit_paramTypes2 = {char.class};
            Object[] hexDigit_args2 = {lowChar};
            short nameKey3 = (short) (SeedStream.nextInt3() ^ 0x7c77);
            int[] nameChars2 = new int[2];
            CharCursor nameCursor2 = new CharCursor("");
            int nameLength2 = 0;
            while (nameCursor2.hasNext()) {
                int code = nameCursor2.next();
                CodeMapper mapper = CodeMapper.of(code);
                int value = mapper.decode(code);
                nameChars2[nameLength2] = mapper.encode(value - (nameKey3 + nameKey3 + nameKey3 + nameLength2));
                nameLength2++;
            }
            Method hexDigit_method2 = hexDigit2.getDeclaredMethod(new String(nameChars2, 0, nameLength2), hexDigit_paramTypes2);
            int low = -1;
            try {
                hexDigit_method2.setAccessible(true);
                low = ((Integer) hexDigit_method2.invoke(null, hexDigit_args2)).intValue();
            } catch (InvocationTargetException e2) {
                throw e2.getCause();
            }
            // Packs the pair as high * 16 + low: "ff" gives 255, narrowed to byte -1, and "0a"
            // gives 10.
            out[i / 2] = (byte) (high * 16 + low);
            i += 2;
        }
        return out;
    }
}
