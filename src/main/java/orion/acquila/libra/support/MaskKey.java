package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class MaskKey {
    public static int current() {
        return PcgRandom.nextInt();
    }
}
