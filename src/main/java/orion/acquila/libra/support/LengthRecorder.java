package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LengthRecorder {
    public static void recordLength(String a0) {
    }
}
