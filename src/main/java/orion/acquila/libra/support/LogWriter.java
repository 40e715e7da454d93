package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LogWriter {
    public static void write(String a0, String a1) {
    }
}
