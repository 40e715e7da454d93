package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class MessageState {
    public static int count = nextState();
    public static String prefix;

    private static int seedState = 0xed3cdc5;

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
