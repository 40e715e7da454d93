package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class CodePointMapper {
    public static CodePointMapper forCodePoint(int a0) {
        return new CodePointMapper();
    }

    public int fromValue(int a0) {
        return a0;
    }

    public int toValue(int a0) {
        return a0;
    }
}
