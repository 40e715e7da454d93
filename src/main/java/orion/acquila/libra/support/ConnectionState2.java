package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ConnectionState2 {
    public static ConnectionState2 CERTIFICATE_UPDATE;
    public static int CHECK_POS = nextState();
    public static int PROCESS_RESPONSE = nextState();
    public static int REPORT_LOGS = nextState();
    public static ConnectionState2 UI_UPDATE;

    private static int seedState = 0x6c785d29;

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
