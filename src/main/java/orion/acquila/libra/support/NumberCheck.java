package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class NumberCheck {
    public static boolean isValid(int a0) {
        return false;
    }
}
