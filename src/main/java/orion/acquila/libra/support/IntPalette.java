package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class IntPalette {
    public static String decodeString(String a0, short a1) {
        return a0;
    }
}
