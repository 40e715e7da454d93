package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class NumberFilter {
    public static boolean accepts(int a0) {
        return false;
    }
}
