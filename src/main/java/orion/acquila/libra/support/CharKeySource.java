package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class CharKeySource {
    public static int nextKey() {
        return PcgRandom.nextInt();
    }
}
