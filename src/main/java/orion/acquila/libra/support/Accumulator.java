package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Accumulator {
    public static int sum = nextState();
    public static float total = nextState();
    public static int value = nextState();

    public static void add(int a0) {
    }

    private static int seedState = 0x268ff6ad;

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
