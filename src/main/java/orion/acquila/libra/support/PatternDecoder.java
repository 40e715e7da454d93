package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class PatternDecoder {
    public static String buffer;

    public static String decodeString(String a0, short a1) {
        return a0;
    }
}
