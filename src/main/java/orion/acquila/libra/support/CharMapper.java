package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class CharMapper {
    public static CharMapper forChar(int a0) {
        return new CharMapper();
    }

    public static CharMapper forCode(int a0) {
        return new CharMapper();
    }

    public static CharMapper forCodePoint(int a0) {
        return new CharMapper();
    }

    public static CharMapper of(int a0) {
        return new CharMapper();
    }

    public int decode(int a0) {
        return a0;
    }

    public int encode(int a0) {
        return a0;
    }

    public int fromCode(int a0) {
        return a0;
    }

    public int fromIndex(int a0) {
        return a0;
    }

    public int fromOffset(int a0) {
        return a0;
    }

    public int fromValue(int a0) {
        return a0;
    }

    public int toChar(int a0) {
        return a0;
    }

    public int toCode(int a0) {
        return a0;
    }

    public int toIndex(int a0) {
        return a0;
    }

    public int toInt(int a0) {
        return a0;
    }

    public int toOffset(int a0) {
        return a0;
    }

    public int toValue(int a0) {
        return a0;
    }
}
