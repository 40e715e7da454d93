/*
 * Reads a whole file into memory and rebuilds a short string from an encoded source. decodeString
 * derives an offset and a mask from seed sources. For each encoded character it adds offset,
 * position and mask to the character's decoded value. The output holds at most two code points.
 */
package orion.acquila.libra.support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileUtils {
    /**
     * Loads the entire file at once, so memory use grows with file size; IOException goes to the
     * caller.
     */
    public static byte[] readFileBytes(Path path) throws  IOException {
        return Files.readAllBytes(path);
    }

    public static String decodeString() {
        int seed = SeedGenerator.getSeedInt();
        int mixed = ~seed & 0x8B65385E | 0x749AC7A1 & seed;
        int offsetSeed = ScrambledRandom.nextInt2();
        short offset = (short) (~offsetSeed & ~0x2E | 0x2E & offsetSeed);
        int maskSeed = ScrambledRandom.nextInt2();
        short mask = (short) (mixed & ~maskSeed | ~mixed & maskSeed);
        // Two slots, so the encoded text must be at most two characters long.
        int[] decoded = new int[2];
        CharCursor cursor = new CharCursor("");
        int index = 0;

        while(cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // (offset & index) + (offset | index) equals offset + index.
            int sum = (offset & index) + (offset | index) + codec.decrement(ch);
            int carry = mask;

            // Adds the mask using only bitwise operations
            while (carry != 0) {
                // Each pass keeps the carry-free sum and moves the carries one bit left. The loop
                // ends when no carry remains, within 32 passes even for a negative mask, because
                // the carry bits shift out.
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }

            decoded[index++] = codec.increment(sum);
        }

        return new String(decoded, 0, index);
    }
}
