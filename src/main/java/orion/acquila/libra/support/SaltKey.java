package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class SaltKey {
    public static int current() {
        return PcgRandom.nextInt();
    }
}
