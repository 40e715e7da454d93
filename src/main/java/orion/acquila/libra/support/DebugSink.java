package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DebugSink {
    public static void append(float a0) {
    }

    public static void append(int a0) {
    }
}
