/*
 * Formats a LocalDateTime with the formatter it is given, and also holds a static ApiService
 * reference.
 */
package orion.acquila.libra.support;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class DateFormatUtil {
    public static ApiService instance;

    public static String format(LocalDateTime localDateTime, DateTimeFormatter dateTimeFormatter) {
        return localDateTime.format(dateTimeFormatter);
    }
}
