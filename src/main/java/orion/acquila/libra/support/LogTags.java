package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LogTags {
    public static void register(String a0) {
    }
}
