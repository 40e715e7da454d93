package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LogEventRequest2 {
    public static String decode(int a0) {
        return "";
    }
}
