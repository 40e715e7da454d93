package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Prefixes {
    public static String value;
}
