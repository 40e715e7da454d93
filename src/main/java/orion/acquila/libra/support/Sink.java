package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Sink {
    public static void consume(Object a0) {
    }
}
