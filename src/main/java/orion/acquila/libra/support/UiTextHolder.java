package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class UiTextHolder {
    public static String decode(String a0, short a1, short a2) {
        return a0;
    }
}
