package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class StringCheck {
    public static int matches(String a0) {
        return nextState();
    }

    public static int matches(int a0) {
        return a0;
    }

    private static int seedState = 0x119d03b9;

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
