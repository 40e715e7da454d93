package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class GlyphMapper {
    public static GlyphMapper forCode(int a0) {
        return new GlyphMapper();
    }

    public static GlyphMapper forCodePoint(int a0) {
        return new GlyphMapper();
    }

    public static GlyphMapper of(int a0) {
        return new GlyphMapper();
    }

    public int decode(int a0) {
        return a0;
    }

    public int encode(int a0) {
        return a0;
    }

    public int fromIndex(int a0) {
        return a0;
    }

    public int fromValue(int a0) {
        return a0;
    }

    public int toIndex(int a0) {
        return a0;
    }

    public int toValue(int a0) {
        return a0;
    }
}
