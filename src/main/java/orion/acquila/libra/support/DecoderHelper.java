package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class DecoderHelper {
    public static String applyDecode(String a0, short a1) {
        return a0;
    }
}
