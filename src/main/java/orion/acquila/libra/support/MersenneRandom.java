package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class MersenneRandom {
    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }

    public static int key() {
        return PcgRandom.nextInt();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int nextLong() {
        return PcgRandom.nextInt();
    }

    public static int seed() {
        return PcgRandom.nextInt();
    }
}
