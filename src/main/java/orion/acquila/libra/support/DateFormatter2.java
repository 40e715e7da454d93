/*
 * Wraps DateTimeFormatter.ofPattern; an invalid pattern throws IllegalArgumentException.
 */
package orion.acquila.libra.support;

import java.time.format.DateTimeFormatter;

public final class DateFormatter2 {
    public static DateTimeFormatter createFormatter(String pattern) {
        return DateTimeFormatter.ofPattern(pattern);
    }
}
