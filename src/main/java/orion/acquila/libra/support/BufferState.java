package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class BufferState {
    public static String text;
}
