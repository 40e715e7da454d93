package orion.acquila.libra.support;

import java.time.LocalDateTime;

public final class TimeUtils {
    public static boolean isInfinite(float f) {
        boolean result = ((Float) f).isInfinite();
        return result;
    }

    public static LocalDateTime currentDateTime() {
        LocalDateTime dt = LocalDateTime.now();
        return dt;
    }
}
