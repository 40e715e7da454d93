package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ErrorType {
    public static int KEY_RESPONSE = nextState();
    public static int RESPONSE = nextState();
    public static int REVERSAL = nextState();
    public static int STRING_REQUEST = nextState();
    public static int TRANSACTION = nextState();

    private static int seedState = 0x10962c23;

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
