package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Guards {
    public static boolean isEnabled(int a0) {
        return false;
    }
}
