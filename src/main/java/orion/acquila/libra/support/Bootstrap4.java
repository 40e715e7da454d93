package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Bootstrap4 {
    public static String endpoint;
    public static String text;
}
