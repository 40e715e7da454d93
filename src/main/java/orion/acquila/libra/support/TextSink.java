package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class TextSink {
    public static void accept(String a0) {
    }

    public static void write(String a0) {
    }
}
