package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CloudConfig {
    public static String API_KEY;
    public static String APPLICATION_ID;
    public static String PROJECT_ID;
    public static int STORAGE_BUCKET = nextState();

    private static int seedState = 0x15811863;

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
