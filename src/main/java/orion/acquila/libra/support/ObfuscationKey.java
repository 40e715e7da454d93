package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class ObfuscationKey {
    public static int get() {
        return PcgRandom.nextInt();
    }
}
