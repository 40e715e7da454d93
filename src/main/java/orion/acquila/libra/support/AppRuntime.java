package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class AppRuntime {
    public static boolean verify() {
        return false;
    }
}
