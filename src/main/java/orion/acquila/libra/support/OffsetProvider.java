package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class OffsetProvider {
    public static int seed() {
        return PcgRandom.nextInt();
    }

    public static int value() {
        return PcgRandom.nextInt();
    }
}
