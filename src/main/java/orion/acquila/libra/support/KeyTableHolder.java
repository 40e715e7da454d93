package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class KeyTableHolder {
    public static String decodeStringAlt(String a0, short a1) {
        return a0;
    }
}
