package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class MessageHelper {
    public static String decode(String a0, short a1) {
        return a0;
    }
}
