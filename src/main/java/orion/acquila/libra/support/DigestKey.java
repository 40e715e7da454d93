package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class DigestKey {
    public byte[] bytes;

    private static int seedState = 0x2b488839;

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
