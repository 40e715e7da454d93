package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class StringCheck {
    public static boolean matches(String a0) {
        return false;
    }

    public static boolean matches(int a0) {
        return false;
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
