package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class CharTransform {
    public static CharTransform forCodePoint(int a0) {
        return new CharTransform();
    }

    public static CharTransform of(int a0) {
        return new CharTransform();
    }

    public int decode(int a0) {
        return a0;
    }

    public int encode(int a0) {
        return a0;
    }
}
