/*
 * Computes a 16-bit table-driven CRC over length bytes starting at offset, with Crc16Table.table
 * as the lookup. checksum reaches the loop through dispatch's code-selected switch.
 */
package orion.acquila.libra.support;

public class Crc16 {
    public static char checksum(byte[] data, int offset, int length) {
        // If the selected case is not the CRC case, dispatch returns null and unboxing it to char
        // throws NullPointerException.
        return (Character) dispatch(17236, data, offset, length);
    }

    public static Object dispatch(int code, Object... args) {
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default:
                return null;
            case 2:
                byte[] data = (byte[]) args[0];
                int offset = (Integer) args[1];
                int length = (Integer) args[2];

                // The register starts at 0xFFFF.
                int crc = 65535;

                int k = 0;
                while (k < length) {
                    int tableIndex = crc >> 8 & 0xFFFF;
                    // (k & offset) + (k | offset) equals k + offset. b + 255 - (b | 255) turns the
                    // signed byte into 0..255, so byte -1 gives -1 + 255 - (-1) = 255.
                    int dataValue = data[(k & offset) + (k | offset)] + 255 - (data[(k & offset) + (k | offset)] | 255);
                    // (~t | ~d) & (t | d) is t XOR d. Since & binds tighter than ^, the shifted
                    // low byte is XORed with the table entry.
                    crc = crc << 8 & 0xFFFF ^ Crc16Table.table[(~tableIndex | ~dataValue) & (tableIndex | dataValue)];
                    k = (1 | k) + (k & 1);
                }
                return (char)crc;
        }
    }


}
