package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PrefixHolder {
    public static String value;
}
