package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class ManagedRandom {
    public static int nextInt() {
        return PcgRandom.nextInt();
    }
}
