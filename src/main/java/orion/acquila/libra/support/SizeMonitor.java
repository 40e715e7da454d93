package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SizeMonitor {
    public static void record(int a0) {
    }
}
