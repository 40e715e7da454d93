package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class BaseSeed {
    public static int get() {
        return PcgRandom.nextInt();
    }

    public static int next() {
        return PcgRandom.nextInt();
    }

    public static int seedValue() {
        return PcgRandom.nextInt();
    }
}
