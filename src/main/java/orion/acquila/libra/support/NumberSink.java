package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class NumberSink {
    public static void accept(int a0) {
    }
}
