package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Conditions {
    public static boolean check(int a0) {
        return false;
    }
}
