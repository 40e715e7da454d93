package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class TextRecorder {
    public static void record(String a0) {
    }
}
