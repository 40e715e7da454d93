package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class KeySeed {
    public static int get() {
        return PcgRandom.nextInt();
    }

    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }

    public static long getSeedLong() {
        return (long) nextState();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int seedValue() {
        return PcgRandom.nextInt();
    }

    public static int value() {
        return PcgRandom.nextInt();
    }

    private static int seedState = 0x326a718f;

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
