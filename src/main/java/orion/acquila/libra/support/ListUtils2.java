package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ListUtils2 {
    public static int counter = nextState();
    public static int state = nextState();

    public static Object asUnmodifiableList(Object[] a0) {
        return null;
    }

    private static int seedState = 0x3603f4df;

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
