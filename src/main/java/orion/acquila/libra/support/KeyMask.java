package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class KeyMask {
    public static int value() {
        return PcgRandom.nextInt();
    }
}
