/*
 * Builds the text stored in DeferredTask3.text by decoding up to twelve characters with seeds from
 * StringDecryptor and the shared KeyTable. FieldResolver.intSlot is then appended in decimal. The
 * other methods are thin wrappers.
 */
package orion.acquila.libra.support;

import java.util.function.ToIntFunction;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class Strings {
    /**
     * Decodes a fixed text and stores it, followed by {@link FieldResolver#intSlot},
     * in {@link DeferredTask3#text}.
     */
    public static void initialize(String source) {
        StringBuilder sb = new StringBuilder();
        int seed1 = StringDecryptor.getSeedInt() ^ 0x5e3475cd;
        int mixSeed = StringDecryptor.getSeedInt();
        // (~a | ~b) & (b | a) is a ^ b, so seed2 is the xor of two seed readings.
        short seed2 = (short) ((~seed1 | ~mixSeed) & (mixSeed | seed1));
        int stepSeed = StringDecryptor.getSeedInt();
        short seed3 = (short) ((~stepSeed | 0xffffd288) & (stepSeed | 0x2d77));
        int[] chars = new int[12];
        int count = 0;
        CharCursor cursor = new CharCursor("");
        while (cursor.hasNext()) {
            int c = cursor.nextChar();
            IntCodec codec = IntCodec.select(c);
            int c1 = codec.decrement(c);
            int step = count;
            int keyIndex = step % KeyTable.keyTable.length;
            // The index selects the table entry, wrapping modulo the table length, and also scales
            // seed3; at index 0, ch is 2*seed2 xored with keyTable[0].
            int ch = (seed2 + seed2 + (step * seed3)) ^ KeyTable.keyTable[keyIndex];
            int xor = c1;
            // Adds c1 to ch bit by bit.
            while (xor != 0) {
                int and = ch & xor;
                ch = ch ^ xor;
                xor = and << 1;
            }
            chars[count] = codec.increment(ch);
            int inc = (count & 1);
            count = count | 1;
            count += inc;
        }
        String plain = new String(chars, 0, count);
        // With intSlot 7, the stored text is the decoded characters followed by "7".
        DeferredTask3.text = sb.append(plain).append(Integer.valueOf(FieldResolver.intSlot).toString()).toString();
    }

    /**
     * Maps the stream to an {@link IntStream} with the given mapper.
     */
    public static IntStream mapToInt(Stream stream, ToIntFunction mapper) {
        return stream.mapToInt(mapper);
    }

    public static void record(String a0) {
    }


}
