package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class OpcodeMatcher {
    public static boolean matches(byte[] a0, int a1) {
        return false;
    }
}
