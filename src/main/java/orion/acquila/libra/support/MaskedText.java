package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class MaskedText {
    public static String reveal(String a0, short a1) {
        return a0;
    }
}
