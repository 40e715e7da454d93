package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class BiasKey {
    public static int current() {
        return PcgRandom.nextInt();
    }
}
