package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class FileUtils4 {
    /* The value with its byte order reversed. */
    public static long mixBits(long value) {
        return Long.reverseBytes(value);
    }
}
