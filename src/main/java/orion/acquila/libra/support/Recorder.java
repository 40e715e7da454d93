package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Recorder {
    public static void record(int a0) {
    }
}
