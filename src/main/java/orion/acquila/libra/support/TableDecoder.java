package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class TableDecoder {
    public static String decodeClassName(String a0, short a1) {
        return a0;
    }

    public static String decodeText(String a0, short a1) {
        return a0;
    }
}
