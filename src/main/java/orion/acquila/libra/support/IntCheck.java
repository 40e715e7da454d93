package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class IntCheck {
    public static boolean test(int a0) {
        return false;
    }
}
