package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ReflectiveBootstrap {
    public static boolean hasValidHeader(byte[] a0, int a1) {
        return false;
    }
}
