package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class LoaderSeed {
    public static int get() {
        return PcgRandom.nextInt();
    }
}
