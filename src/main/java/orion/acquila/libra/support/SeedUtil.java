package orion.acquila.libra.support;

/* Supplies the key values that the string-hiding code mixes into its characters. */
public class SeedUtil {
    public static String decode(String a0, short a1, short a2) {
        return a0;
    }
}
