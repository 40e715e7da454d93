package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class CodePointCodec {
    public static CodePointCodec of(int a0) {
        return new CodePointCodec();
    }

    public int fromOrdinal(int a0) {
        return a0;
    }

    public int fromValue(int a0) {
        return a0;
    }

    public int toOrdinal(int a0) {
        return a0;
    }

    public int toValue(int a0) {
        return a0;
    }
}
