package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SecondaryNetworkClient {
    public static boolean isSslPinningEnabled() {
        return false;
    }

    public static void rebuild() {
    }

    public static void setSslPinning(boolean a0) {
    }
}
