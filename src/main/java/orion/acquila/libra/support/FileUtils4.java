package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class FileUtils4 {
    public static Object mixBits(long a0) {
        return null;
    }
}
