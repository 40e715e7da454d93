package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ErrorHandler {
    public static void access$55600(Error a0) {
    }
}
