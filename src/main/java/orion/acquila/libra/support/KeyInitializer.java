package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class KeyInitializer {
    public KeySet getKeySet() {
        return new KeySet();
    }

    private static int seedState = 0x777949b7;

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
