package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LogSink {
    public static void put(String a0) {
    }
}
