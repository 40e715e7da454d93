package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public interface InitializeHandler {
    public static Object runInitialization(InitializeHandler a0, InitializeListener2 a1) {
        return null;
    }
}
