package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class KeyHelper {
    public static String decode(String a0, short a1) {
        return a0;
    }

    public static String unscramble(String a0, short a1) {
        return a0;
    }
}
