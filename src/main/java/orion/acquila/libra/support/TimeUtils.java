/*
 * Static helpers test a float for infinity and read the current local date-time from the system
 * clock in the default time zone.
 */
package orion.acquila.libra.support;

import android.app.Activity;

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

    public void disableReaderMode() {
    }

    public void enableReaderMode(Activity a0) {
    }

    public boolean isAvailable() {
        return false;
    }


}
