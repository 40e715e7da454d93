package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class CollectorRandom {
    public static int nextUnit() {
        return PcgRandom.nextInt();
    }
}
