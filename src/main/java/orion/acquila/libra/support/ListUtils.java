/*
 * castList routes both arguments through dispatch into ListUtils2.asUnmodifiableList; any op code
 * that does not resolve to case 1 yields null instead of a list.
 */
package orion.acquila.libra.support;

import java.util.List;

public final class ListUtils {
    public static Object dispatch(int i, Object... args) {
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return ListUtils2.asUnmodifiableList(new Object[]{args[0], args[1]});
            default:
                return null;
        }
    }

    public static List castList(Object first, Object second) {
        return (List) dispatch(109560, first, second);
    }
}
