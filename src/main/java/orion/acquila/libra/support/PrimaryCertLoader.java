package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PrimaryCertLoader {
    public static byte[] apply(Object a0) {
        return new byte[0];
    }
}
