package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class EncodedString {
    public EncodedString(String a0) {
    }

    public EncodedString() {
    }

    public boolean hasNext() {
        return false;
    }

    public int next() {
        return nextState();
    }

    private static int seedState = 0x49c27455;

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
