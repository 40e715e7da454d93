package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class HexReader2 {
    public static String toHexCompact(byte[] a0) {
        return "";
    }
}
