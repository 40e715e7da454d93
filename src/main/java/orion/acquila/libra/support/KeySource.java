package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class KeySource {
    public static int getMagicNumber() {
        return PcgRandom.nextInt();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int nextInt3() {
        return PcgRandom.nextInt();
    }

    public static int value() {
        return PcgRandom.nextInt();
    }
}
