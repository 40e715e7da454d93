package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class StringVault {
    public static String decode(String a0, short a1, short a2) {
        return a0;
    }

    public static String reveal(String a0, short a1) {
        return a0;
    }

    public static String unmask(String a0, short a1) {
        return a0;
    }
}
