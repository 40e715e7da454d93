package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class NullPointerTask {
    public static String internOrNull(String a0) {
        return a0;
    }
}
