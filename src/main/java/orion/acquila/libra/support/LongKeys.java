package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class LongKeys {
    public static long longValue() {
        return (long) nextState();
    }

    public static int value() {
        return PcgRandom.nextInt();
    }

    private static int seedState = 0x4afac57f;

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
