package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class StatusReporter {
    public static void report(int a0) {
    }
}
