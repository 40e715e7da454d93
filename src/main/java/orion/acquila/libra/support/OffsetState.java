package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class OffsetState {
    public static int value = nextState();

    private static int seedState = 0x122560d9;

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
