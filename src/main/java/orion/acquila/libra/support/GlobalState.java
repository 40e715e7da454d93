package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class GlobalState {
    public static int counter = nextState();
    public static int index = nextState();
    public static Object instance;

    private static int seedState = 0x38bc325f;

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
