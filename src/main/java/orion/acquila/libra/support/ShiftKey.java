package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class ShiftKey {
    public static int current() {
        return PcgRandom.nextInt();
    }

    public static int next() {
        return PcgRandom.nextInt();
    }
}
