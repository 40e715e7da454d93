package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class RoundKey {
    public static int next() {
        return PcgRandom.nextInt();
    }
}
