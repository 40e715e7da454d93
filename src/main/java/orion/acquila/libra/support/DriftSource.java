package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class DriftSource {
    public static int next() {
        return PcgRandom.nextInt();
    }
}
