package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class PrimaryCertReader {
    public static byte[] apply(Object a0) {
        return new byte[0];
    }
}
