package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public enum ResultKind {
    RESULT,
    SUCCESS,
    KEEP_ALIVE,
    START_FLOW,
    RETRY,
    FAILURE,
    STOP;

    public static int CANCELLED = nextState();
    public static int COMPLETE = nextState();
    public static int COMPLETED = nextState();

    private static int seedState = 0x1dc6d6c3;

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
