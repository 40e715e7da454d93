package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class KeepAliveThread {
    public KeepAliveThread(PollingThread a0) {
    }

    public KeepAliveThread() {
    }

    public int start() {
        return nextState();
    }

    private static int seedState = 0x6416d1f5;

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
