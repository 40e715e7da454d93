package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public enum ErrorContext {
    ONLINE_PIN,
    OFFLINE_PIN,
    COMPLETE,
    KEY_RESPONSE,
    APP_VERSION,
    NONE,
    PIN_KEY,
    SUCCESS;

    public static int contextFlag = nextState();

    private static int seedState = 0x5ac4031d;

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
