package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PinResultCode {
    public static PinResultCode INTERNAL_ERROR;
    public static int KERNEL_ERROR = nextState();
    public static int PENDING_ERROR = nextState();
    public static PinResultCode SUCCESS;

    public int ordinal() {
        return nextState();
    }

    private static int seedState = 0x33aa8a1;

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
