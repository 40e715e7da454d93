package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class KeyProvider {
    public static int key() {
        return PcgRandom.nextInt();
    }

    public static int seed() {
        return PcgRandom.nextInt();
    }

    public static int value() {
        return PcgRandom.nextInt();
    }
}
