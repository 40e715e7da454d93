package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class EmptyCheck {
    public static boolean test(int a0) {
        return false;
    }

    public static boolean test(String a0) {
        return false;
    }
}
