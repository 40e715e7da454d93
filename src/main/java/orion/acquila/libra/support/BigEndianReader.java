/*
 * Decodes length bytes from offset as an unsigned big-endian int, after checking that the run ends
 * inside the array.
 */
package orion.acquila.libra.support;

public class BigEndianReader {

    public static int readBigEndian(byte[] source, int offset, int length){
        int idx = offset + length;
        if(idx > source.length) throw new IllegalArgumentException();
        int res = 0;
        for(int i = 0; i < length; i++) {
            // Shifts earlier bytes up eight bits, so {0x01, 0x02} gives 258.
            res = (res << 8) | (0xFF & source[offset + i]);
        }
        return res;
    }
}
