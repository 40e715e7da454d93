package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SyncBytes {
    public static Object parseHexBytes(String a0) {
        return null;
    }
}
