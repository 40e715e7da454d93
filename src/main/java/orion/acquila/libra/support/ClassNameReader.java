package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class ClassNameReader {
    public static String read(String a0, short a1, short a2) {
        return a0;
    }
}
