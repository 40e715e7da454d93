package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CallState {
    public static CallState ERROR;
    public static CallState FETCH;
    public static CallState OPERATION;
    public static CallState REFRESH;
    public static CallState RESET;
    public static int SUCCESS = nextState();
    public static CallState SYNC;
    public static CallState WAIT;

    private static int seedState = 0xa07681b;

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
