package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class MessageKeys {
    public static int value() {
        return PcgRandom.nextInt();
    }
}
