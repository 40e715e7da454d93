package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class TextMatcher {
    public static boolean matches(String a0) {
        return false;
    }
}
