package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class BaseKey {
    public static int current() {
        return PcgRandom.nextInt();
    }
}
