package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Lifecycle {
    public static boolean isNullOrEmpty(String a0) {
        return false;
    }
}
