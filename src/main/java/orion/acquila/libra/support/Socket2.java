package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Socket2 {
    public static void setHashIfMatch(String a0) {
    }
}
