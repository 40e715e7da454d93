package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class AppBootstrap {
    public static boolean isDisabled() {
        return false;
    }

    public static boolean isResumed() {
        return false;
    }
}
