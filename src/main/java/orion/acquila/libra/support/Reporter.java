package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Reporter {
    public static void report(String a0, String a1) {
    }
}
