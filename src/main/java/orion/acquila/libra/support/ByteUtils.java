/*
 * Checks whether a byte array holds only zero bytes, stopping at the first nonzero one; an empty
 * array yields true.
 */
package orion.acquila.libra.support;

public class ByteUtils {
    public static boolean isAllZero(byte[] bArr) {
        for (byte b : bArr) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }
}
