package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Checkpoint {
    public static void reach(int a0) {
    }
}
