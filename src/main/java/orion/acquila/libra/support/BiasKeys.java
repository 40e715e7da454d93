package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class BiasKeys {
    public static int longValue() {
        return PcgRandom.nextInt();
    }

    public static int value() {
        return PcgRandom.nextInt();
    }
}
