package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CallStateType {
    public static int PIN_INPUT = nextState();
    public static int STARTED = nextState();

    public CallStateType ordinal() {
        return new CallStateType();
    }

    private static int seedState = 0x2f1c4ee9;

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
