/*
 * Lets byte arrays serve as keys in hashed and sorted collections. Equality and hash come from the
 * array contents, and ordering comes from compareBytes. toString builds a format pattern again for
 * each byte and applies it to that byte.
 */
package orion.acquila.libra.support;

import java.util.Arrays;

// Wrapper giving byte arrays value equality, hashing and ordering
public class ByteArrayKey implements Comparable {
    public final byte[] bytes;

    public ByteArrayKey(byte[] bytes) {
        // Stores the caller's array itself, not a copy, so changing its contents later changes
        // equals, hashCode and ordering for a key already held in a collection.
        this.bytes = bytes;
    }

    // Orders by length first, then byte by byte
    public int compareBytes(ByteArrayKey other) {
        // A 3-byte key compared with a 5-byte key returns -2 without reading any byte.
        int lengthDiff = this.bytes.length - other.bytes.length;
        if (lengthDiff != 0) return lengthDiff;

        // The step always yields i + 1: for even i, i|1 is i+1 and i&1 is 0; for odd i, i|1 is i
        // and i&1 is 1.
        for (int i = 0; i < this.bytes.length; i = (i | 1) + (i & 1)) {
            if (this.bytes[i] != other.bytes[i]) {
                // Bytes compare as signed values, so 0x80 (-128) sorts before 0x01; the difference
                // always fits in an int.
                return this.bytes[i] - other.bytes[i];
            }
        }
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareBytes((ByteArrayKey) o);
    }

    @Override
    public boolean equals(Object obj) {
        return Arrays.equals(this.bytes, ((ByteArrayKey) obj).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        // Presizes for two characters per byte.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            Object[] args = {b};
            // The per-byte format pattern is decoded on every iteration
            int mixed = ConfigSource.nextInt3() ^ 0x55df6f34;
            short base = (short) (EntropyProvider.getEntropyInt() ^ 0xfffffd58);
            short offset = (short) (mixed ^ EntropyProvider.getEntropyInt());
            int[] formatChars = new int[4];
            CodePointReader reader = new CodePointReader("");
            int count = 0;
            while (reader.hasNext()) {
                int codePoint = reader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                formatChars[count] = codec.fromValue(value - (base + count) + offset);
                count++;
            }
            sb.append(String.format(new String(formatChars, 0, count), args));
        }
        return sb.toString();
    }
}
