package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class KamPinInputHandler {
    public static String unscramble(String a0, short a1) {
        return a0;
    }
}
