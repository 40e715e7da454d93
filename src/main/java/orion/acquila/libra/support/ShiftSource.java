package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class ShiftSource {
    public static int get() {
        return PcgRandom.nextInt();
    }

    public static int nextInt() {
        return PcgRandom.nextInt();
    }

    public static int randomInt() {
        return PcgRandom.nextInt();
    }

    public static int value() {
        return PcgRandom.nextInt();
    }
}
