package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class DecodeKey {
    public static int get() {
        return PcgRandom.nextInt();
    }
}
