package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class SeedHash {
    public static int nextSeed() {
        return PcgRandom.nextInt();
    }
}
