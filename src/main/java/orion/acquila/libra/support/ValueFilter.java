package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ValueFilter {
    public static boolean matches(int a0) {
        return false;
    }
}
