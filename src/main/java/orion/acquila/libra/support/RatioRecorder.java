package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class RatioRecorder {
    public static void record(float a0) {
    }

    public static void record(int a0) {
    }
}
