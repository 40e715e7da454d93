package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class PrimaryHashReader {
    public static Object apply(Object a0) {
        return null;
    }
}
