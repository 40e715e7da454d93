package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class RatioMonitor {
    public static void observe(float a0) {
    }
}
