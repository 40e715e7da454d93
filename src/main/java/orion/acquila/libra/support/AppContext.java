package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class AppContext {
    public static int current = nextState();

    public static String decode(String a0, short a1, short a2) {
        return a0;
    }

    public static String decodeString(String a0, short a1) {
        return a0;
    }

    private static int seedState = 0x7e8d3531;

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
