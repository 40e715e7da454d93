/*
 * Holds a byte array and reads NUL-terminated strings out of it. Separately, a static helper turns
 * three bytes of any buffer into a 4-byte-aligned offset; that helper uses ByteValueReader and
 * SeededRandom rather than the held data.
 */
package orion.acquila.libra.support;

import java.io.IOException;
import java.util.Arrays;

public class ByteReader2 {
    private byte[] data;

    public ByteReader2(byte[] data) {
        this.data = data;
    }

    // Computes a 4-byte aligned block offset within a buffer based on a 24-bit encoded value.
    public static int blockOffset(byte[] buf, int start, boolean flag) {
        byte b0 = buf[start];
        int idx = start;
        // The carry loop adds 1 to idx without using +, so idx ends as start + 1 (start 5: idx
        // 5→4→6). b1 is therefore the middle byte of the three.
        int carry = 1;
        while (carry != 0) {
            int tmp = idx & carry;
            idx ^= carry;
            carry = tmp << 1;
        }
        byte b1 = buf[idx];
        byte b2 = buf[start + 2];
        byte[] triplet = new byte[4];
        triplet[0] = b0;
        triplet[1] = b1;
        triplet[2] = b2;
        // The fourth byte is zeroed so that only the three bytes read from buf feed the value.
        triplet[3] = 0;
        long value = ByteValueReader.readLongValue(triplet, 0, AbiType.DEFAULT, flag);
        // The cast binds before the shift: the long is cut to an int first, then shifted right by
        // 5 with zero fill.
        int shifted = (int) value >>> 5;
        int seedBits = SeededRandom.getSeedInt();
        int mask = (~seedBits | 0x2bfa4734) & (seedBits | 0xd405b8cb);
        // Multiplying by 4 makes every result a multiple of 4.
        return (shifted & mask) * 4;
    }

    public String readCString(int startOffset) throws IOException {
        // An offset at or past the end returns null instead of throwing.
        if (startOffset >= this.data.length) {
            return null;
        } else {
            int endOffset = this.data.length;

            // The scan starts one past startOffset, so the first byte is always copied even if it
            // is 0. With no later NUL, the string runs to the end of the array.
            for (int i = startOffset + 1; i < this.data.length; ++i) {
                if (this.data[i] == 0) {
                    endOffset = i;
                    break;
                }
            }

            byte[] stringBytes = Arrays.copyOfRange(this.data, startOffset, endOffset);
            // Decodes with the platform default charset.
            return new String(stringBytes);
        }
    }
}
