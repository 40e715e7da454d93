package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class SecureRandomGenerator {
    public static int getSecureInt() {
        return PcgRandom.nextInt();
    }
}
