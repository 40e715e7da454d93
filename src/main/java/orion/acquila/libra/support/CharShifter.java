package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class CharShifter {
    public static String decode(String a0, short a1) {
        return a0;
    }

    public static CharShifter of(int a0) {
        return new CharShifter();
    }

    public int fromValue(int a0) {
        return a0;
    }

    public int toValue(int a0) {
        return a0;
    }
}
