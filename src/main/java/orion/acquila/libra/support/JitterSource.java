package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class JitterSource {
    public static int next() {
        return PcgRandom.nextInt();
    }
}
