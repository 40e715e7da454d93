package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class LengthDecoder {
    public static int decode(int a0) {
        return a0;
    }
}
