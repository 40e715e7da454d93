package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class CodeDecoder {
    public static String decodeString(String a0, short a1, short a2) {
        return a0;
    }
}
