package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LogLevels {
    public static String toName(int a0) {
        return "";
    }
}
