package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class SeedHolder {
    public static int seed() {
        return PcgRandom.nextInt();
    }
}
