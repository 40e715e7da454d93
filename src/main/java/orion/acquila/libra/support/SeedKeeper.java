package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class SeedKeeper {
    public static int getSeedInt() {
        return PcgRandom.nextInt();
    }
}
