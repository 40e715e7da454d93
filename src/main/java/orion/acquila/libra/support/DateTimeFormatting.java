package orion.acquila.libra.support;

import java.time.LocalDateTime;

/* State that the SoftPOS support code reads and writes. */
public class DateTimeFormatting {
    public static Object format(LocalDateTime a0, DatePatterns a1) {
        return null;
    }
}
