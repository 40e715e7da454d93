package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class SecondaryCertReader {
    public static byte[] apply(Object a0) {
        return new byte[0];
    }
}
