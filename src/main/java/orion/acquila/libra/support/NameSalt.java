package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class NameSalt {
    public static int value() {
        return PcgRandom.nextInt();
    }
}
