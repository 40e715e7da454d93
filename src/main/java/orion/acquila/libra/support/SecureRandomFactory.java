package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class SecureRandomFactory {
    public static int getRandomInt() {
        return PcgRandom.nextInt();
    }
}
