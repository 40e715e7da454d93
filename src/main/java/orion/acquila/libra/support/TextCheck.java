package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class TextCheck {
    public static boolean isFlagged(int a0) {
        return false;
    }

    public static boolean isFlagged(String a0) {
        return false;
    }

    public static boolean isValid(String a0) {
        return false;
    }

    private static int seedState = 0x25e50f9b;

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
