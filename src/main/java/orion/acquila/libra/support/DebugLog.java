package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DebugLog {
    public static void log(String a0, String a1) {
    }
}
