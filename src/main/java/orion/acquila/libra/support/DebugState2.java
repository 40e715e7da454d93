package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DebugState2 {
    public static void publish(String a0, String a1) {
    }

    public static void resetValue() {
    }
}
