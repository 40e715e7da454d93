package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ModeHandler {
    public static void apply(int a0) {
    }
}
