package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class TextSlot {
    public static String value;

    private static int seedState = 0x2b9bd8f1;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
