package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ExceptionForger {
    public static RuntimeException buildException() {
        return new RuntimeException();
    }

    public static int sumStream(java.util.stream.IntStream a0) {
        return a0.sum();
    }

    private static int seedState = 0x3f1f3007;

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
