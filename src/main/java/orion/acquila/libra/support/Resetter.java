package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Resetter {
    public static void reset(int a0) {
    }
}
