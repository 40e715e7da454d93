package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class Entropy {
    public static int deviceEntropy = nextState();

    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }

    public static int nextEntropy() {
        return PcgRandom.nextInt();
    }

    public static int seed() {
        return PcgRandom.nextInt();
    }

    private static int seedState = 0x31a8f9e1;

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
