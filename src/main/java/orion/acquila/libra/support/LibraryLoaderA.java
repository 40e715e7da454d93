package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LibraryLoaderA {
    public static boolean isValidToken(String a0) {
        return false;
    }
}
