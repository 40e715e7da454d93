package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CardEvent {
    public static int ERROR = nextState();
    public static int SEND_TC = nextState();
    public static int SETTLE = nextState();
    public static int TRANSACTION = nextState();

    private static int seedState = 0x4988d5b9;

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
