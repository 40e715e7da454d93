package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PendingText {
    public static String value;
}
