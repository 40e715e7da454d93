/*
 * Copies an array into an unmodifiable list through a selector-gated dispatch, and holds a static
 * state counter that other classes read and write.
 */
package orion.acquila.libra.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class DefaultStateHolder {
    public static int state = 0;

    public static List asUnmodifiableList(Object[] items) {
        return (List) dispatch(98482, new Object[]{items});
    }

    public static Object dispatch(int selector, Object... args) {
        // The divisor is SeedProvider.nextInt() xor a constant, so only a selector leaving
        // remainder 2 reaches the copy; any other remainder returns null.
        if (selector % (SeedProvider.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        Object[] items = (Object[]) args[0];
        ArrayList arrayList = new ArrayList(items.length);
        for (Object obj : items) {
            // A null element throws NullPointerException, so no list is returned.
            Objects.requireNonNull(obj);
            arrayList.add(obj);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
