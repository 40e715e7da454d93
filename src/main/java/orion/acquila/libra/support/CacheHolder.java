package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CacheHolder {
    public static String text;
}
