package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class Seed {
    public static int getU32() {
        return PcgRandom.nextInt();
    }
}
