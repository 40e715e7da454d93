package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class IndexCheck {
    public static boolean isSet(int a0) {
        return false;
    }
}
