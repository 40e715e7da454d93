package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PhaseTracker {
    public static void track(int a0) {
    }
}
