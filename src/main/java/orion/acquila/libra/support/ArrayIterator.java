package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class ArrayIterator {
    public static boolean isKnownKind(AbiType a0) {
        return false;
    }
}
