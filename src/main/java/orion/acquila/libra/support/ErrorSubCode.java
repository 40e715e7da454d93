package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ErrorSubCode {
    public static int ENABLE_TASKS = nextState();
    public static int REFRESH = nextState();

    private static int seedState = 0x360b6b4f;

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
