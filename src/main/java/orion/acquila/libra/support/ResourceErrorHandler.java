package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ResourceErrorHandler {
    public static void access$54400(NotFoundException a0) {
    }
}
