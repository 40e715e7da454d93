/*
 * Holds numeric sizes and limits as compile-time constants, plus twelve string constants, TEXT_A
 * to TEXT_L, that the static initializer builds once when the class loads. Most text blocks derive
 * a 16-bit base from seed providers such as PrimarySeed, MaskSeed or KeyMaterial, and some also
 * derive a shift or step. They then walk an encoded string with CharCursor, map each code point
 * through the GlyphCodec chosen for it, apply an offset that depends on the position, and collect
 * the results as code points. TEXT_F, TEXT_J and TEXT_K instead hand their derived keys to
 * DualKeyDecoder, ShortKeyDecoder and OffsetDecoder. The blocks run in declaration order, so the
 * seed reads happen in that order during class initialization.
 */
package orion.acquila.libra.support;

public class ConfigConstants {
    public static final int HEADER_SIZE = 24;
    public static final int BLOCK_SIZE_SMALL = 8;
    public static final int BLOCK_SIZE_MEDIUM = 32;
    public static final int BLOCK_SIZE_LARGE = 48;
    /**
     * The last factor is a long, so 4 * 60 * 60 = 14400 is computed as an int and then widened,
     * and 14400 * 1000 gives 14,400,000.
     */
    public static final long SESSION_TIMEOUT_MS = 4 * 60 * 60 * 1000L; // 4 hours
    public static final int MAX_RETRY_COUNT = 10000;
    public static final int BUFFER_SIZE = 16;
    public static final int CHUNK_SIZE = 8;

    public static final String TEXT_A;
    public static final String TEXT_B;
    public static final String TEXT_C;
    public static final String TEXT_D;
    public static final String TEXT_E;
    public static final String TEXT_F;
    public static final String TEXT_G;
    public static final String TEXT_H;
    public static final String TEXT_I;
    public static final String TEXT_J;
    public static final String TEXT_K;
    public static final String TEXT_L;

    // Each text constant is decoded from its encoded form at class load.
    static {
        {
            int first = PrimarySeed.value();
            // 0xfcfeb7ab is the complement of 0x3014854, so the bracketed part equals first ^
            // 0x3014854. Because & binds tighter than ^, the MaskSeed value is XORed in
            // afterwards, and the short cast keeps only the low 16 bits.
            short base = (short) ((~first | 0xfcfeb7ab) & (0x3014854 | first) ^ MaskSeed.value());
            int second = MaskSeed.value();
            // 0xffff850f is ~0x7af0, so this equals second ^ 0x7af0 cut to 16 bits.
            short shift = (short) ((~second | 0xffff850f) & (second | 0x7af0));
            // The capacity is fixed: the cursor must yield at most 16 code points, or the store
            // below throws ArrayIndexOutOfBoundsException. new String then uses only the first
            // length entries.
            int[] chars = new int[16];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                // Each decoded value is offset by its position. For example, a code point that
                // decodes to 100 at index 2, with base 10 and shift 3, becomes encode(10 + 2 + 100
                // - 3), which is encode(109).
                chars[length] = codec.encode(base + length + codec.decode(codePoint) - shift);
                length++;
            }
            TEXT_A = new String(chars, 0, length);
        }
        {
            int seed = PrimarySeed.value();
            // The same identity as above: this is seed ^ 0x2da3 truncated to 16 bits.
            short base = (short) ((~seed | 0xffffd25c) & (seed | 0x2da3));
            int[] chars = new int[16];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                // This block subtracts base plus position instead of adding it. Decoded 100 at
                // index 1 with base 7 gives encode(92).
                chars[length] = codec.encode(codec.decode(codePoint) - (base + length));
                length++;
            }
            TEXT_B = new String(chars, 0, length);
        }
        {
            int first = KeyMaterial.value();
            int mixed = (~first | 0x5e347b57) & (0xa1cb84a8 | first);
            int second = EntropySeed.value();
            // Both steps are XORs: mixed is first ^ 0xa1cb84a8, and base is mixed ^ second cut to
            // 16 bits.
            short base = (short) (mixed & ~second | ~mixed & second);
            int[] chars = new int[29];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                // base counts twice here. The shorts are promoted to int before the addition, so 2
                // * base can pass the short range without wrapping.
                chars[length] = codec.encode(codec.decode(codePoint) - (base + base + length));
                length++;
            }
            TEXT_C = new String(chars, 0, length);
        }
        {
            int seed = MaskSeed.value();
            short base = (short) ((~seed | 0xffffc990) & (seed | 0x366f));
            int[] chars = new int[20];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                // The position is XORed into the base, not added. With base 6, index 3 adds 6 ^ 3
                // = 5 and index 2 adds 4.
                chars[length] = codec.encode((base ^ length) + codec.decode(codePoint));
                length++;
            }
            TEXT_D = new String(chars, 0, length);
        }
        {
            int first = PrimarySeed.value();
            int mixed = (~first | 0x30169ed) & (0xfcfe9612 | first);
            int second = ShiftSeed.value();
            // This equals ~(second ^ 0x5b87). On the next lines, shift is mixed ^ third, where
            // mixed = first ^ 0xfcfe9612.
            short base = (short) (~second & ~0x5b87 | 0x5b87 & second);
            int third = ShiftSeed.value();
            short shift = (short) (mixed & ~third | ~mixed & third);
            int[] chars = new int[21];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                chars[length] = codec.encode(codec.decode(codePoint) - (base + length) - shift);
                length++;
            }
            TEXT_E = new String(chars, 0, length);
        }
        {
            int first = KeyMaterial.value() ^ 0x5e34349b;
            int second = SaltSeed.value() ^ 0x67287889;
            int third = MaskSeed.value();
            int fourth = MaskSeed.value();
            // The two key arguments reduce to first ^ third and second ^ fourth, which is
            // KeyMaterial ^ 0x5e34349b ^ MaskSeed and SaltSeed ^ 0x67287889 ^ MaskSeed, each
            // truncated to 16 bits.
            TEXT_F = DualKeyDecoder.decode("",
                    (short) ((~first | ~third) & (third | first)), (short) ((~second | ~fourth) & (fourth | second)));
        }
        {
            int seed = PrimarySeed.value();
            // This is seed ^ 0x1710 in 16 bits. The loop below adds three times this base plus the
            // position.
            short base = (short) (~seed & 0x1710 | ~0x1710 & seed);
            int[] chars = new int[23];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                chars[length] = codec.encode(base + base + base + length + codec.decode(codePoint));
                length++;
            }
            TEXT_G = new String(chars, 0, length);
        }
        {
            int first = PcgRandom.nextInt() ^ 0x1515c80d;
            int second = PadSeed.value();
            // The key source here is PcgRandom.nextInt() rather than a seed class, combined as
            // first ^ second.
            short base = (short) ((~first | ~second) & (second | first));
            int[] chars = new int[25];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                chars[length] = codec.encode(codec.decode(codePoint) - (base + base + base + length));
                length++;
            }
            TEXT_H = new String(chars, 0, length);
        }
        {
            int seed = PrimarySeed.value();
            // This is seed ^ 0x7f9d. The loop adds 2 * base + index to each decoded value.
            short base = (short) ((~seed | 0xffff8062) & (seed | 0x7f9d));
            int[] chars = new int[13];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                chars[length] = codec.encode(base + base + length + codec.decode(codePoint));
                length++;
            }
            TEXT_I = new String(chars, 0, length);
        }
        {
            int first = PrimarySeed.value();
            int mixed = (~first | 0xfcfedcef) & (0x3012310 | first);
            int second = MaskSeed.value();
            // The key passed on is mixed ^ second, with mixed = first ^ 0x3012310.
            TEXT_J = ShortKeyDecoder.decode("",
                    (short) ((~mixed | ~second) & (second | mixed)));
        }
        // Only the low 16 bits of SaltSeed ^ 0x78ae reach OffsetDecoder.
        TEXT_K = OffsetDecoder.decode("", (short) (SaltSeed.value() ^ 0x78ae));
        {
            int first = PrimarySeed.value() ^ 0x30108d5;
            int second = KeyMaterial.value();
            short base = (short) ((~second | 0xffff9aa2) & (second | 0x655d));
            int third = KeyMaterial.value();
            // base is second ^ 0x655d, and step is first ^ third, where first already carries the
            // 0x30108d5 XOR.
            short step = (short) ((~first | ~third) & (third | first));
            int[] chars = new int[18];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                // The offset grows by step at each position and is then XORed with base. With step
                // 4 and base 1, index 2 subtracts 8 ^ 1 = 9.
                int product = length * step;
                chars[length] = codec.encode(codec.decode(codePoint) - (product ^ base));
                length++;
            }
            TEXT_L = new String(chars, 0, length);
        }
    }
}
