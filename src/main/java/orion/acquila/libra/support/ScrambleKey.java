package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class ScrambleKey {
    public static int next() {
        return PcgRandom.nextInt();
    }
}
