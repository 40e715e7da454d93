package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class EnqueueMutations {
    public static String encodeToString(Object a0) {
        return "";
    }
}
