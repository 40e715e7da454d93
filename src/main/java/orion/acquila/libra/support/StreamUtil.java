/*
 * Returns the stream of a raw List, so callers receive an untyped Stream.
 */
package orion.acquila.libra.support;

import java.util.List;
import java.util.stream.Stream;

public final class StreamUtil {

    public static Stream toStream(List list) {
        return list.stream();
    }
}
