package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class GlyphCodec {
    public static GlyphCodec forCodePoint(int a0) {
        return new GlyphCodec();
    }

    public static GlyphCodec of(int a0) {
        return new GlyphCodec();
    }

    public int decode(int a0) {
        return a0;
    }

    public int encode(int a0) {
        return a0;
    }

    public int fromValue(int a0) {
        return a0;
    }

    public int toValue(int a0) {
        return a0;
    }
}
