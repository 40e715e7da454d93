package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class EntropySource {
    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }

    public static int next() {
        return PcgRandom.nextInt();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int seed() {
        return PcgRandom.nextInt();
    }
}
