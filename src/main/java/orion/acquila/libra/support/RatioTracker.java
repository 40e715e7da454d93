package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class RatioTracker {
    public static void update(float a0) {
    }
}
