package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class FileInfoProvider3 {
    public static String decodeString(String a0, short a1, short a2) {
        return a0;
    }
}
