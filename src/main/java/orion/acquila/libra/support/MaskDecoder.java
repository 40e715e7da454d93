package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class MaskDecoder {
    public static String decode(String a0, short a1) {
        return a0;
    }
}
