package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class ConfigSource {
    public static int configValue() {
        return PcgRandom.nextInt();
    }

    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }

    public static int getSetting() {
        return PcgRandom.nextInt();
    }

    public static int next() {
        return PcgRandom.nextInt();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int nextInt3() {
        return PcgRandom.nextInt();
    }

    public static int seed() {
        return PcgRandom.nextInt();
    }
}
