package orion.acquila.libra.support;

import java.time.LocalDateTime;

/* State that the SoftPOS support code reads and writes. */
public class DateTimes {
    public static LocalDateTime now() {
        return null;
    }
}
