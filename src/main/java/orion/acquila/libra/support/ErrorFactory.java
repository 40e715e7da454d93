package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ErrorFactory {
    public static RuntimeException createException() {
        return new RuntimeException();
    }
}
