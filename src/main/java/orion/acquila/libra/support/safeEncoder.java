package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class safeEncoder {
    public safeEncoder(String a0) {
    }

    public safeEncoder() {
    }

    public boolean hasNext() {
        return false;
    }

    public int nextChar() {
        return nextState();
    }

    private static int seedState = 0x75558e93;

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
