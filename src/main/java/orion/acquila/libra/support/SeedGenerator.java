package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class SeedGenerator {
    public static String decode(String a0, short a1, short a2) {
        return a0;
    }

    public static int generate() {
        return PcgRandom.nextInt();
    }

    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }

    public static int key() {
        return PcgRandom.nextInt();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int nextSeed() {
        return PcgRandom.nextInt();
    }

    public static int seed() {
        return PcgRandom.nextInt();
    }
}
